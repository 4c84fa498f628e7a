/*
 * Servlet for the policy-loan fee test page. It uses the sAction parameter to pick one handler of
 * PolicyLoanTestDisposal2, then echoes the submitted fields back under names with a 2 suffix and
 * forwards to the test JSP. Every request reaches the forward unless a handler throws.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.Forwarder;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.servlet.pub.common.RootServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保单质押费用处理测试页面的servlet
 */
public class PolicyLoanTestServlet2 extends RootServlet {
	/**
	 * Returns -1 for every request, whatever its input.
	 */
	protected int needUserRight(HttpServletRequest req, HttpServletResponse res) throws Exception {
		return -1;
	}

	protected void doProcess(HttpServletRequest request, HttpServletResponse response, LifeUser user) throws Exception {
		Log.debug("====== test.user ====== doProcess");
		String sAction = request.getParameter("sAction");
		String pwd = request.getParameter("pwd");
		
		// A new handler object is created for each request, so no handler field carries over
		// between requests.
		PolicyLoanTestDisposal2 disposal = new PolicyLoanTestDisposal2();
		
		// The values 1 to 6 select a handler; any other value, including a missing parameter, runs
		// none and simply redisplays the page.
		if("1".equals(sAction)){
			disposal.cancelPolicyFee(request, response, user);
		}else if("2".equals(sAction)){
			disposal.autoConfirmFee(request, response, user);
		}else if("3".equals(sAction)){
			disposal.processLiquidateTime(request, response, user);
		}else if("4".equals(sAction)){
			disposal.successCharge(request, response, user);
		}else if("5".equals(sAction)){
			disposal.disposeLoanFee(request, response, user);
		}else if("6".equals(sAction)){
			disposal.disposePSconfirmed(request, response, user);
		}
		
		// Runs after the handler, so the page gets both the handler's result attributes and the
		// original inputs.
		fillRequest(request);
		Log.debug("====== test.user ====== " + request.getAttribute("error_desc"));
		String url = "/life/ps/policy_loan_test.jsp";
		Forwarder forward = new Forwarder();
		forward.forward(request, response, this, url);
	}
	
	// 将输入参数回填到页面
	private HttpServletRequest fillRequest(HttpServletRequest request) {	
		// Each value is the raw parameter, so a field the form did not send becomes a null
		// attribute.
		request.setAttribute("policy_code2", request.getParameter("policy_code"));
		request.setAttribute("fee_id2", request.getParameter("fee_id"));
		request.setAttribute("change_id2", request.getParameter("change_id"));
		request.setAttribute("liquidate_time2", request.getParameter("liquidate_time"));
		request.setAttribute("fee_amount2", request.getParameter("fee_amount"));
		request.setAttribute("fee_source2", request.getParameter("fee_source"));
		request.setAttribute("pay_partner2", request.getParameter("pay_partner"));
		request.setAttribute("pay_mode2", request.getParameter("pay_mode"));
		return request;
	}
}
