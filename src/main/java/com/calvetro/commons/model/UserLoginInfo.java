/*
 * Immutable login of user name, plain-text password and target HostInfo, kept by UserManager.login
 * as the active login; nulls are stored unchecked.
 */
package com.calvetro.commons.model;

public class UserLoginInfo {

	private final String userName;
	private final String password;
	private final HostInfo hostInfo;

	public UserLoginInfo(String userName, String password, HostInfo hostInfo) {
		this.userName = userName;
		this.password = password;
		this.hostInfo = hostInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}

}
