package com.ralvafen.life.ps.common.framework;

import com.ralvafen.life.bean.system.login.LifeUser;

import javax.servlet.http.HttpServletRequest;

/**
 * A policy-service request: the request it came with and the operator it runs for.
 */
public class PSEvent {
	private HttpServletRequest request;
	private LifeUser lifeUser;

	public PSEvent(HttpServletRequest request, LifeUser lifeUser) {
		this.request = request;
		this.lifeUser = lifeUser;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public LifeUser getLifeUser() {
		return lifeUser;
	}
}
