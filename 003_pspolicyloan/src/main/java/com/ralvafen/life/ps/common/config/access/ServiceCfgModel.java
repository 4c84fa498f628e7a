package com.ralvafen.life.ps.common.config.access;

/**
 * Configuration of a service for a head organisation and channel: whether its changes need
 * approval and checking ("Y").
 */
public class ServiceCfgModel {
	private String needApprove;
	private String needCheck;

	public ServiceCfgModel(String needApprove, String needCheck) {
		this.needApprove = needApprove;
		this.needCheck = needCheck;
	}

	public String getNeedApprove() {
		return needApprove;
	}

	public String getNeedCheck() {
		return needCheck;
	}
}
