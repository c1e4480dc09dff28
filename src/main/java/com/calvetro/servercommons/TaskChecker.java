/*
 * Callable that queries the update server for one application and version, then parses KEY=value
 * lines of the reply into an update flag and a message. The caller reads these through getMessage
 * and updateAvailable after call has finished.
 */
package com.calvetro.servercommons;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

class TaskChecker implements Callable<String> {
	private final String UPDATE_AVAILABLE_KEY = "UPDATE_AVAILABLE=";
	private final String UPDATE_MESSAGE_KEY = "MESSAGE=";
	private String appName;
	private String appVersion;
	/**
	 * These defaults mean no update and an empty message when the reply lacks either key.
	 */
	private String updateAvailable = "no";
	private String updateMessage = "";
	
	public TaskChecker(String appName, String appVersion) {
		this.appName = appName;
		this.appVersion = appVersion;
	}
	
	@Override
	public String call() throws Exception {		
		// Dots in the version are encoded as %2E, so 2.1.13 is sent as 2%2E1%2E13; the application
		// name is appended without encoding.
		URL url = new URL(UpdateChecker.UPDATE_URL+"app_name="+appName+"&app_version="+appVersion.replace(".", "%2E"));
	    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));		    
	    try {
	        String line;
	        while ((line = in.readLine()) != null) {
	        	if(line.startsWith(UPDATE_AVAILABLE_KEY)) {
	        		// replace removes every occurrence of the key, not only the prefix, and a
	        		// later matching line overwrites an earlier one.
	        		updateAvailable = line.replace(UPDATE_AVAILABLE_KEY, "");
	        	} else if(line.startsWith(UPDATE_MESSAGE_KEY)) {
	        		updateMessage = line.replace(UPDATE_MESSAGE_KEY, "");
	        	}        					            
	        }	        
	        if(updateAvailable.toLowerCase().equals("yes")) {
	        	System.out.println("message: "+updateMessage);
	        } else {
	        	System.out.println("message: "+updateMessage);
	        }
	    } finally {
	        in.close();
	    }
		// Always returns null; results are exposed only through the getters.
		return null;
	}
	
	public String getMessage() {
		return updateMessage;
	}
	
	public boolean updateAvailable() {
		// Comparison ignores case, so YES and Yes also count as an available update.
		return updateAvailable.equalsIgnoreCase("yes");
	}
}
