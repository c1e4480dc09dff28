/*
 * Implemented by FTPManager, where isChRooted answers for the last successful testConnection.
 */
package com.calvetro.commons.ftpservice;

public interface IFTPManager {

	boolean testConnection(String protocol, String user, String password, String host, int port);

	boolean isChRooted();

}
