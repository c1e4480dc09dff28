/*
 * Drives the docker command line to keep one named container running: each action launches a
 * docker process, waits for it to exit and judges its exit code or output. Each instance owns a
 * single-thread executor that drains process output, so whoever creates one must shut it down, as
 * main and checkStart do. Callers ask isRunning, which parses the inspect JSON, and call startGpro
 * when it returns false.
 */
package com.calvetro.servercommons.dialogs.preferences;

import com.calvetro.users.UserManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DockerHelper {
	public boolean dockerInstalled = false;
	String username;
	String password;
	String localDir;
	String ip;
	String containerName = "gpro_server";
	boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
	
	ExecutorService executor;
	
	{
		localDir = System.getProperty("user.home");
		// The executor must exist before checkDocker runs, because checkDocker submits its output
		// reader to it. Construction blocks until docker -v exits.
		executor = Executors.newSingleThreadExecutor();
		
		this.dockerInstalled = checkDocker();
	}
	
	public boolean startGpro() {
    	if(dockerInstalled) {
    		try {
    			// Forcibly removes any container with the same name so that --name cannot clash.
    			// Its result is not checked, so a missing old container does not stop the run.
    			removeContainer();
	    		
	    		ProcessBuilder builder = new ProcessBuilder();
			    	// Runs detached, publishes host ports 80, 20 to 22 and 65500 to 65515 to the
			    	// same container ports, and mounts the home directory at /data.
			    	builder.command(
					"docker",
					"run",
					"-d",
					"-p", "80:80", 
					"-p",	"20-22:20-22",
					"-p", "65500-65515:65500-65515", 
					"-v",	String.format("%s/:/data", 
					localDir), 
					"--name", containerName, "calvetro/gpro");

				builder.directory(new File(System.getProperty("user.home")));
				Process process = builder.start();
				StreamGrapper streamGobbler =  new StreamGrapper(process.getInputStream(), System.out::println);
				executor.submit(streamGobbler);
				int exitCode = process.waitFor();
				System.out.println("Exit Code : " + exitCode);
				Thread.sleep(5000);
				if (exitCode != 0) return false;
				return true;
			} catch (InterruptedException | IOException e) {
				e.printStackTrace();
				return false;
			}
    	}
    	return false;
    }
    
    /**
     * With maxNtry at 10, inspections run for nTry 0 through 10, and the call with nTry 11 throws.
     */
    public class NTryRestartEx extends Exception{ 	static final int maxNtry = 10; };
    public boolean isRunning() throws NTryRestartEx {
    	return isRunning(0);
    }
    public boolean isRunning(int nTry) throws NTryRestartEx {
    	if (nTry > NTryRestartEx.maxNtry) throw new NTryRestartEx();
    	try {
			ProcessBuilder builder = new ProcessBuilder();
	    	builder.command("docker", "container", "inspect", containerName);
	    	Process process = builder.start();
	    	StringBuilder strBuilder = new StringBuilder();
	    	StreamGrapper streamGobbler = new StreamGrapper(process.getInputStream(), strBuilder::append);
			Future<?> output = executor.submit(streamGobbler);
			int exitCode = process.waitFor();
			// Waits for the reader so that strBuilder holds the whole inspect output before it is
			// parsed.
			output.get();
			System.out.println("Exit Code : " + exitCode + strBuilder.toString());
			// Inspect exits non-zero when no such container exists, and that counts as not
			// running.
			if (exitCode != 0) {
				return false;
			}else {
				String result = strBuilder.toString();
				return checkStatus(result, nTry);
			}
			
    		
    	} catch (InterruptedException | IOException | ExecutionException e) {
			e.printStackTrace();
			return false;
		}
    }

	/**
	 * Reads State.Status of the first array element. Running gives true. Restarting sleeps one
	 * second and re-inspects with nTry plus one. Anything else, a missing key or a parse error
	 * gives false. Eleven restarting results in a row end in NTryRestartEx after about eleven
	 * seconds.
	 */
	@SuppressWarnings("unchecked")
    private boolean checkStatus(String resultStr, int nTry) throws NTryRestartEx {
    	Gson gson = new Gson();
		
		
		try {
			Map map;
			ArrayList resArr = gson.fromJson(resultStr, ArrayList.class);
			
			if (resArr.size() <= 0) return false;
			
			
			map = (Map) resArr.get(0);
	 		if(!map.containsKey("State")) return false;
			
			map = (Map) map.get("State");
			if (map == null) return false;
			if (!map.containsKey("Status")) return false;
			
			String status = (String) map.get("Status");
			if ("restarting".equals(status)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return isRunning(nTry + 1);
			}else if ( ! "running".equals(status)) return false;
			
			
		}catch (NTryRestartEx ex) {
			// Rethrown so that the catch-all below cannot turn retry exhaustion into false.
			throw ex;
		}catch (Exception e) { e.printStackTrace(System.err); return false;}
		
		return true;
	}
    
	public boolean removeContainer() {
		ProcessBuilder builder = new ProcessBuilder();
    	builder.command("docker", "rm", "--force", containerName);
		try {
			Process process = builder.start();
			StreamGrapper streamGobbler =  new StreamGrapper(process.getInputStream(), System.out::println);
			executor.submit(streamGobbler);
			int exitCode = process.waitFor();
			if ( exitCode != 0) return false;
			return true;
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Returns true once docker -v could be launched and has exited, whatever its exit code.
     * Returns false when the process cannot start or the wait is interrupted.
     */
    private boolean checkDocker() {
		
		ProcessBuilder builder = new ProcessBuilder();
    	
		builder.command(
				"docker",
				"-v"
				);

			builder.directory(new File(System.getProperty("user.home")));
			try {
				Process process = builder.start();
				StreamGrapper streamGobbler =  new StreamGrapper(process.getInputStream(), System.out::println);
				executor.submit(streamGobbler);
				process.waitFor();
				return true;
			} catch (InterruptedException | IOException e) {
				e.printStackTrace();
			}
		return false;
		
	}
    public static void main(String...args) {
    	DockerHelper dh = new DockerHelper();
    	try {
    		if (! dh.isRunning())
    			dh.startGpro();
		} catch (NTryRestartEx e) { e.printStackTrace(); }
    	// Shutting the executor down lets its worker thread end, so the JVM can exit.
    	dh.executor.shutdown();
    }
	
	public static boolean checkStart(Display display, UserManager userManager) {
		// Acts only when the setting is exactly the string true; a missing setting defaults to
		// false.
		if ( userManager.get("USE_LOCAL_GPRO_PROP", "false").equals("true")) {
			return checkStart(display, false);
		}
		return false;
	}
	
	public static boolean checkStart(Display display, boolean forceCheck) {
		DockerHelper helper = new DockerHelper();
		
		try {
			if (!helper.isRunning()) {
				helper.startGpro();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if ( !helper.isRunning()) {
				return false;
			} 
			return true;
			
		} catch (DockerHelper.NTryRestartEx e) {
			e.printStackTrace();
			if (display != null) {
				// A temporary shell parents the error dialog and is disposed after the dialog
				// closes.
				Shell activeShell = new Shell(display);
				MessageDialog.openError(activeShell, "Error", "can not start docker container");
				activeShell.dispose();
			}
			return false;
		} finally {
			// Runs on every return path, so the helper's executor thread ends once its tasks
			// finish.
			helper.executor.shutdown();
		}
	}
}
