/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. IntegrationConfigItem replaces the SDK's IM toolbar button;
 * im/ims/action/ConfigImButtonAction writes and reads it. It connects to nothing.
 */
package integration;

/**
 * One button of the IM client's toolbar.
 */
public class IntegrationConfigItem {

	private String name;

	private String url;

	private String tip;

	private int imageIndex;

	/** How the url is opened. */
	private int open;

	public IntegrationConfigItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
}
