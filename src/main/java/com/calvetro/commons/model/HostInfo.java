/*
 * Immutable holder of one server's address, scheme and ports, carried inside a UserLoginInfo.
 * Nothing is checked, so every value, null included, is kept as given.
 */
package com.calvetro.commons.model;

public class HostInfo {

	private final String serverURL;
	private final String scheme;
	private final int sshPort;
	private final int ftpPort;
	private final int httpPort;

	public HostInfo(String serverURL, String scheme, int sshPort, int ftpPort, int httpPort) {
		this.serverURL = serverURL;
		this.scheme = scheme;
		this.sshPort = sshPort;
		this.ftpPort = ftpPort;
		this.httpPort = httpPort;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getScheme() {
		return scheme;
	}

	public int getSshPort() {
		return sshPort;
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

}
