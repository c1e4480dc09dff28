/*
 * Each testConnection call logs in and disconnects before returning, and any exception, timeouts
 * included, becomes false. A successful call stores in chRooted whether the login landed at "/".
 * isChRooted throws until one call has succeeded.
 */
package com.calvetro.commons.ftpservice;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Tests a connection by logging in: "sftp" through JSch, any other protocol through FTP. The
 * working directory of the last good connection tells whether the user is chrooted.
 */
public class FTPManager implements IFTPManager {

	/**
	 * Milliseconds, used for each connect and channel timeout.
	 */
	private static final int TIMEOUT = 10000;

	private Boolean chRooted;

	public boolean testConnection(String protocol, String user, String password, String host, int port) {
		try {
			String directory;
			if ("sftp".equals(protocol)) {
				Session session = new JSch().getSession(user, host, port);
				session.setPassword(password);
				session.setConfig("StrictHostKeyChecking", "no");
				try {
					session.connect(TIMEOUT);
					ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
					channel.connect(TIMEOUT);
					directory = channel.pwd();
				} finally {
					session.disconnect();
				}
			} else {
				FTPClient client = new FTPClient();
				client.setConnectTimeout(TIMEOUT);
				try {
					client.connect(host, port);
					// A refused login returns false at once. The finally block still disconnects,
					// and chRooted keeps its earlier value.
					if (!client.login(user, password)) return false;
					directory = client.printWorkingDirectory();
					client.logout();
				} finally {
					if (client.isConnected()) client.disconnect();
				}
			}
			// A working directory of "/" gives true; "/home/demo" or a null directory gives false.
			chRooted = "/".equals(directory);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isChRooted() {
		if (chRooted == null) throw new IllegalStateException("No connection has been tested yet");
		return chRooted;
	}

}
