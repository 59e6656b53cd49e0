/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. IntegrationCfgEntry replaces the SDK's list of IM toolbar buttons;
 * im/ims/action/ConfigImButtonAction fills it or has IntegrationBot fill it. It connects to
 * nothing.
 */
package integration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The IM toolbar buttons, in order.
 */
public class IntegrationCfgEntry {

	private final List<IntegrationConfigItem> items = new ArrayList<IntegrationConfigItem>();

	public IntegrationCfgEntry() {
	}

	public void addItem(IntegrationConfigItem item) {
		items.add(item);
	}

	public Iterator<IntegrationConfigItem> getItemsIterator() {
		return items.iterator();
	}
}
