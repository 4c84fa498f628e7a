package com.ralvafen.life.internet.hesitateCancel;

import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.internet.InternetUtil;
import com.ralvafen.life.ps.common.framework.PSEvent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 犹豫期退保 (and the other internet changes checked with it): the request map of the change as
 * a policy-service event, its entries the attributes of the event's request.
 */
public class HesitateCancelInternetEvent extends PSEvent {

	/**
	 * @param request the servlet request, null outside one
	 * @param lifeUser the operator
	 * @param map the request map of the change
	 */
	public HesitateCancelInternetEvent(HttpServletRequest request, LifeUser lifeUser, Map map) {
		super(InternetUtil.toRequest(request, map), lifeUser);
	}
}
