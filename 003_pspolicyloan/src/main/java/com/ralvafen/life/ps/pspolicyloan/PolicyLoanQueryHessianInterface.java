/*
 * Declares policy loan operations such as apply, discharge, cancel and query, each taking a map of
 * request fields and returning a map of results.
 */
package com.ralvafen.life.ps.pspolicyloan;

import java.util.HashMap;
import java.util.Map;

public interface PolicyLoanQueryHessianInterface {

	public Map applyPolicyLoan( Map map );
	public Map applyPolicyDischargeLoan( Map map );
	public Map cancelPolicyLoanDisposal( Map map );
	public Map policyLoanConfirmFeeDisposal( Map map );
	public Map checkPolicyloan( Map map );
	public Map undischargedLoanQuery( Map map );
	public Map customerLoanInfoQueryList( Map map );
	public Map cmbUnionQuery(Map map);
	
	/**
	 * These five names match PolicyLoanBean methods; disposeLoanFee there takes policyCode,
	 * changeId and feeAmount as separate strings rather than a map.
	 */
	public HashMap cancelPolicyFee( HashMap map );
	public HashMap autoConfirmFee( HashMap map );
	public HashMap processLiquidateTime( HashMap map );
	public HashMap successCharge( HashMap map );
	public HashMap disposeLoanFee( HashMap map );
}
