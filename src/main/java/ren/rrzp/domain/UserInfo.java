package ren.rrzp.domain;

/**
 * Logged-in user, from the "userinfo" object. fastjson fills it through the no-arg constructor and setters.
 */
public class UserInfo {
	private String userid;
	private String username;
	private String phone;

	public UserInfo() {
		super();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
