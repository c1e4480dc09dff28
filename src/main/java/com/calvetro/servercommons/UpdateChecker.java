/*
 * Runs a TaskChecker on a single-thread executor, waits up to 30 seconds, and opens an update
 * dialog when the server reports an update. The base URL comes from the gpro.update.url system
 * property, with a fixed fallback.
 */
package com.calvetro.servercommons;

import com.calvetro.utils.WorkspaceUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UpdateChecker {
	public static final String UPDATE_URL = System.getProperty("gpro.update.url", "https://software-vendor.example/gpro/update_check.php?");		

	/**
	 * Entry point that checks one fixed application name and version.
	 */
	public static void main(String[] args) {
		do_ckeck("SeqAnnotation", "2.1.13");
	}
	
	public static void do_ckeck(String appName, String appVersion) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		TaskChecker taskChecker = new TaskChecker(appName, appVersion);		
		
		Future<String> future = executor.submit(taskChecker);
		try {
			// On timeout, interruption or a failed request, the stack trace is printed and no
			// dialog opens; shutdownNow then attempts to interrupt any task still running.
			future.get(30, TimeUnit.SECONDS); //Timeout seconds	
			if(taskChecker.updateAvailable()) {
				UpdateMessageDialog dialog = new UpdateMessageDialog(WorkspaceUtils.getShell(), taskChecker.getMessage());
				dialog.open();
			} else {
				System.out.println("No hay actualizaci\ufffd\ufffdn");
			}		
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}					
		executor.shutdownNow();
	}

}
