/*
 * Extends the user manager with checks against a remote pipeline server. After login it fetches
 * database connection settings over HTTP. For a status screen it builds a list of named service
 * checks that run only when each one's runCheck is called. Each check reads the host, ports and
 * credentials from the login info it is given. The sftp check and chechIfRooted go through the
 * injected FTP manager, and the API check sends a command through PipelineCommander and looks for
 * an authentication marker in the reply.
 */
package com.calvetro.servercommons;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.model.ServiceStatus;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.servercommons.dialogs.preferences.DockerHelper;
import com.calvetro.users.UserManager;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class GPROUserManager extends UserManager {

	/**
	 * Injected FTP manager used by the sftp status check, getFTPManager and chechIfRooted; until
	 * injection runs, the field holds its Java default of null.
	 */
	@Inject
	IFTPManager ftpManager;

	
	/**
	 * Builds the host address from the active login and passes the result of
	 * PipelineCommander.md5Hash on the password, not the plain password, to the settings fetch.
	 */
	protected void postLoginHandle() throws IOException {
		
		try{	
			String userName = activeLogin.getUserName();
			String host = activeLogin.getHostInfo().getServerURL();
			int httpPort = activeLogin.getHostInfo().getHttpPort();
			String password = activeLogin.getPassword();
			String urlSite = "";
			
			// Port 80 is left implicit, so server.local with port 8080 becomes server.local:8080,
			// while port 80 gives just server.local.
			if (httpPort != 80 ) {
				urlSite =":"+httpPort;
			}
			fetchDatabaseSettings(this,host+urlSite,userName,PipelineCommander.md5Hash(password));
		}
		catch (Exception e) {
			throw new IOException("Error: cannot fetch database connection settings");

		}
		
		
	}


	@Override
	public List<ServiceStatus> getCheckStatus(UserLoginInfo userLogin) {
		List<ServiceStatus> services = new ArrayList<ServiceStatus>();
		// Only the exact string true selects the local Docker check; anything else, including the
		// default false, selects a probe of the remote server, so the list always holds four
		// checks.
		if (get("USE_LOCAL_GPRO_PROP","false").equals("true"))
			services.add(new ServiceStatus() {{ name = "Docker Service"; }
			public boolean runCheck() {				
				return DockerHelper.checkStart(null, false);
			}});
		else 
			services.add(new ServiceStatus() {{ name = "Remote Server Check"; }
			public boolean runCheck() {				
				return serverIsAvailable(userLogin);
			}});
		// Passes the host info scheme as the protocol and the SSH port as the port to the FTP
		// manager's connection test.
		services.add(new ServiceStatus() {{ name = "sftp Service"; }
		public boolean runCheck() {
			String userName = userLogin.getUserName();
			String host = userLogin.getHostInfo().getServerURL();
			int ftpPort = userLogin.getHostInfo().getSshPort();
			String password = userLogin.getPassword();
			String protocal = userLogin.getHostInfo().getScheme();				
			return ftpManager.testConnection(protocal, userName, password, host, ftpPort);
		}});
		services.add(new ServiceStatus() {{ name = "Server API LOGIN"; }
		public boolean runCheck() {
				return testAPILogin(userLogin);
		}});		
		// Repeats the post-login settings fetch with the given login; success is reported only by
		// the absence of an exception.
		services.add(new ServiceStatus() {{ name = "DB Connections"; }
		public boolean runCheck() {
			try {
				String userName = userLogin.getUserName();
				String host = userLogin.getHostInfo().getServerURL();
				int httpPort = userLogin.getHostInfo().getHttpPort();				
				String password = userLogin.getPassword();
				String urlSite = "";				
				if (httpPort != 80 ) {
					urlSite =":"+httpPort;
				}
				fetchDatabaseSettings(GPROUserManager.this,host+urlSite,userName,PipelineCommander.md5Hash(password));
				return true;
			} catch (Exception e) {
				return false;
			}
		}});
		return services; 
		
	}

	
	/**
	 * Null login or a blank host returns false without any network attempt; otherwise reaching
	 * connect without an exception counts as available, and no response status is read.
	 */
	private boolean serverIsAvailable(UserLoginInfo userLogin) {
	    try {
	    	if (userLogin==null)
	    		return false;
	    	String remoteHost = userLogin.getHostInfo().getServerURL();
	    	if (remoteHost==null || remoteHost.trim().isEmpty())
	    		return false;
	    	if (!remoteHost.startsWith("http://") && !remoteHost.startsWith("https://")) remoteHost ="http://"+remoteHost;
	    	int httpPort = userLogin.getHostInfo().getHttpPort();
	    	if (httpPort != 0 && httpPort != 80) remoteHost += ":" + httpPort;
	        URL url = new URL(remoteHost);
	        URLConnection conn = url.openConnection();            
	        // Both timeouts are 5000 ms, so a host that does not answer makes the check fail after
	        // about five seconds instead of hanging.
	        conn.setConnectTimeout(5000);
	        conn.setReadTimeout(5000);
	        conn.connect();
	        return true;
	    }catch (MalformedURLException e) {
	        return false;
	    }catch (IOException e) {
	        return false;
	    }
	}

	/**
	 * Sends an ls -l command through PipelineCommander with the given credentials and collects the
	 * reply into an in-memory buffer.
	 */
	public boolean testAPILogin(UserLoginInfo userLogin) {
		PipelineCommander pc=null;
		try {
			
			String login = userLogin.getUserName();
			String host = userLogin.getHostInfo().getServerURL();
			int httpPort = userLogin.getHostInfo(). getHttpPort();
			String password = userLogin.getPassword();				
			// A port of 0 is replaced by the HTTP default 80 before the commander is built.
			if (httpPort == 0) httpPort=80;
			pc= new PipelineCommander(host, httpPort,GPROUserManager.this);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer output = new OutputStreamWriter(baos);
			
			pc.prepareCommandRequest(login, password, "ls -l", true,null,false);
			pc.postPipelineRequest(output);
			String response = baos.toString();
			System.out.println("Response: "+response);			
			if (response == null || response.length()==0) return false;
			
			// Login counts as valid only when some line of the reply contains SSH authentication
			// valid; a reply without it returns false, as does any exception.
			StringTokenizer st = new StringTokenizer(response,"\n");
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				if (str.trim().contains("SSH authentication valid")) return true;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return false;				
	}
		
	
	public IFTPManager getFTPManager() {
		return ftpManager;
	}


	/**
	 * The flag is set to true first, so if the FTP manager query throws, it stays true and the
	 * error is only printed.
	 */
	protected void chechIfRooted() {

		try {
			
			ischRooted=true;
			

			ischRooted=ftpManager.isChRooted();

		}
		catch(Exception ex) {

			ex.printStackTrace();

		}

	}
	
}
