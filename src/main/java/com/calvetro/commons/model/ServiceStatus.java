package com.calvetro.commons.model;

/**
 * A named service check. updateStatus runs the check and sets the status to "OK" or "Fail".
 */
public abstract class ServiceStatus {

	protected String name;
	private String status = "";

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void updateStatus() {
		setStatus(runCheck() ? "OK" : "Fail");
	}

	public abstract boolean runCheck();

}
