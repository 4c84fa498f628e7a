/*
 * Test-page handlers that turn HTTP request parameters into calls on the policy-loan
 * implementation and put the outcome back on the request as attributes. Five of the handlers copy
 * named parameters into a fresh HashMap through copyToMap, pass it to the implementation held in
 * the field, and copy error_code, error_desc, fee_id and change_id from the returned map onto the
 * request. disposePSconfirmed works differently: it parses the policy and change ids to long and
 * wraps the call in a user transaction that it begins, commits or rolls back itself.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.bean.system.login.LifeUser;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public class PolicyLoanTestDisposal2{
	
	/**
	 * Shared by the five map-based handlers; disposePSconfirmed creates and uses its own local
	 * instance instead.
	 */
	PolicyLoanInterface impl = new PolicyLoanImpl();
    /**
     * 功能:保单保全算费确认<br>
     * @param request
     * @param response
     * @param user
     * @throws GenericException
     */
	
    
    public void disposePSconfirmed(HttpServletRequest request,
								   HttpServletResponse response,
								   LifeUser user) throws GenericException{
    	Log.debug("====== test.user ====== disposePSconfirmed");
    	HashMap result = new HashMap();
    	// Echoed back as attributes before the call, so they are already on the request if the
    	// confirm step throws.
    	String flag = request.getParameter("flag");
    	Log.debug("------------flag:"+flag);
    	request.setAttribute("flag", flag); 
    	
    	String policyId = request.getParameter("policy_id");
    	request.setAttribute("policy_id", policyId);
    	
    	String changeId = request.getParameter("change_id");
    	request.setAttribute("change_id", changeId);
    	UserTransaction userTran = null;
    	// Shadows the impl field within this method.
    	PolicyLoanImpl impl = new PolicyLoanImpl();
		try {
			userTran = Trans.getUserTransaction();
			userTran.begin();
			// Long.parseLong throws NumberFormatException for a missing or non-numeric id, and
			// that exception falls into the catch below like any business failure.
			result =impl.policyLoanPSConfirm(Long.parseLong(policyId), Long.parseLong(changeId)); 
			userTran.commit();
		} catch (Exception e) {
			try {
				if (userTran != null) {
					// Rollback is attempted only when the status shows a transaction exists, and
					// any failure of the rollback itself is swallowed so that the original
					// exception is the one reported.
					if (userTran.getStatus() != Status.STATUS_NO_TRANSACTION)
						userTran.rollback();
				}
			} catch (Exception ex1) {
			}
			// Converts the original exception for the caller, so the result attributes below are
			// not set on this path.
			throw ExceptionFactory.parse(e);
		}
		
		// Reached only after commit; copies the two status entries from the returned map.
		request.setAttribute("error_code", result.get("error_code"));
		request.setAttribute("error_desc", result.get("error_desc"));
    }
    
    /**
     * Needs only fee_id, and no transaction is begun here, unlike disposePSconfirmed.
     */
    public void cancelPolicyFee(HttpServletRequest request,
								   HttpServletResponse response,
								   LifeUser user) throws GenericException{
    	
    	HashMap result = new HashMap(); 			
		HashMap parasMap = new HashMap();
		// copyToMap stores null under the key when the parameter is absent, so the implementation
		// sees the key either way.
		copyToMap(request,parasMap,"fee_id");
		result =impl.cancelPolicyFee(parasMap);
		request.setAttribute("fee_id", result.get("fee_id"));
		request.setAttribute("change_id", result.get("change_id"));
		request.setAttribute("error_code", result.get("error_code"));
		request.setAttribute("error_desc", result.get("error_desc"));	
    }
    
	/**
	 * Sends policy_code, fee_id and change_id; the fee_id and change_id echoed back come from the
	 * returned map, not from the request.
	 */
	public void autoConfirmFee(HttpServletRequest request,
									HttpServletResponse response,
			LifeUser user) throws GenericException {

		HashMap result = new HashMap();
		HashMap parasMap = new HashMap();
		copyToMap(request,parasMap,"policy_code");
		copyToMap(request,parasMap,"fee_id");
		copyToMap(request,parasMap,"change_id");
		result =impl.autoConfirmFee(parasMap);
		request.setAttribute("fee_id", result.get("fee_id"));
		request.setAttribute("change_id", result.get("change_id"));
		request.setAttribute("error_code", result.get("error_code"));
		request.setAttribute("error_desc", result.get("error_desc"));	
	}
	
	/**
	 * Follows the same pattern as autoConfirmFee and adds liquidate_time, passed as the raw
	 * request string.
	 */
	public void processLiquidateTime(HttpServletRequest request,
								   HttpServletResponse response,
								   LifeUser user) throws GenericException{
		
		HashMap result = new HashMap();
		HashMap parasMap = new HashMap();
		copyToMap(request,parasMap,"policy_code");
		copyToMap(request,parasMap,"change_id");
		copyToMap(request,parasMap,"fee_id");
		copyToMap(request,parasMap,"liquidate_time");
		result =impl.processLiquidateTime(parasMap);
		request.setAttribute("fee_id", result.get("fee_id"));
		request.setAttribute("change_id", result.get("change_id"));
		request.setAttribute("error_code", result.get("error_code"));
		request.setAttribute("error_desc", result.get("error_desc"));	
	}
	
	/**
	 * Passes amount, source, partner and mode as raw request strings, with no parsing done here.
	 */
	public void successCharge(HttpServletRequest request,
								   HttpServletResponse response,
								   LifeUser user) throws GenericException{
		
		HashMap result = new HashMap();
		HashMap parasMap = new HashMap();
		copyToMap(request,parasMap,"policy_code");
		copyToMap(request,parasMap,"change_id");
		copyToMap(request,parasMap,"fee_amount");
		copyToMap(request,parasMap,"fee_source");
		copyToMap(request,parasMap,"pay_partner");
		copyToMap(request,parasMap,"pay_mode");
		result =impl.successCharge(parasMap);
		request.setAttribute("error_code", result.get("error_code"));
		request.setAttribute("error_desc", result.get("error_desc"));	
		request.setAttribute("change_id", result.get("change_id"));	
		request.setAttribute("fee_id", result.get("fee_id"));	
	}
	
	/**
	 * Sends only policy_code, change_id and fee_amount.
	 */
	public void disposeLoanFee(HttpServletRequest request,
								   HttpServletResponse response,
								   LifeUser user) throws GenericException{
		HashMap result = new HashMap();
		HashMap parasMap = new HashMap();
		copyToMap(request,parasMap,"policy_code");
		copyToMap(request,parasMap,"change_id");
		copyToMap(request,parasMap,"fee_amount");
		result =impl.disposeLoanFee(parasMap);
		request.setAttribute("error_code", result.get("error_code"));	
		request.setAttribute("error_desc", result.get("error_desc"));
		request.setAttribute("fee_id", result.get("fee_id"));
		request.setAttribute("change_id", result.get("change_id"));
	}
    
	/**
	 * Returns the same map it was given; the callers here ignore that return value.
	 */
	private HashMap copyToMap(HttpServletRequest request, HashMap map, String para) {
		map.put(para, request.getParameter(para));
		return map;
	}
}
