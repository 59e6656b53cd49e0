/*
 * Stand-in for the IM server's integration SDK (package "integration"), which no package
 * registry serves. VCard replaces the SDK's user card; im/ims/action/SynUserAction and
 * im/ims/appimpl/SynUserAddAndChange fill it. It connects to nothing.
 */
package integration;

/**
 * Business card of a user sent to the IM server.
 */
public class VCard {

	private String age;
	private String dept;
	private String email;
	private String id;
	private String im;
	private String nickName;
	private String office;
	private String phone;
	private String sex;
	private String userName;

	public VCard() {
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
