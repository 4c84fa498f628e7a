package com.ralvafen.life.internet.payingWarrant;

import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.internet.InternetUtil;
import com.ralvafen.life.ps.common.framework.PSEvent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 给付授权 of the internet channel: the request map (policy_id, change_id, AUTH_DRAW, BANK_CODE,
 * BANK_ACCOUNT, ACCO_OWNER_NAME) as the event of PayingWarrantDisposal, its entries the
 * attributes of the event's request.
 */
public class InternetPayingWarrantEvent extends PSEvent {

	/**
	 * @param request the servlet request, null outside one
	 * @param lifeUser the operator
	 * @param map the request map of the change
	 */
	public InternetPayingWarrantEvent(HttpServletRequest request, LifeUser lifeUser,
			Map<String, Object> map) {
		super(InternetUtil.toRequest(request, map), lifeUser);
	}
}
