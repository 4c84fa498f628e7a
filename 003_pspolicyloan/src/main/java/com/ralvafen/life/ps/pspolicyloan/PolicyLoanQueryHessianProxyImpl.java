/*
 * Exposes policy-loan operations behind a Hessian portal by forwarding each call to one of two
 * implementation objects held in fields. Most methods pass the incoming map straight through.
 * policyLoanConfirmFeeDisposal and cmbUnionQuery also record their input and output through
 * PolicyLoanQueryBean, each write in its own short user transaction. For those two the order is:
 * insert the input row to get a list id, run the business call, then update that row with the
 * result in a finally block, so an output row is written even when the call fails.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.elec.portal.hessian.AbstractHessianPortal;
import com.ralvafen.pub.util.Trans;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

public class  PolicyLoanQueryHessianProxyImpl
		extends AbstractHessianPortal
		implements PolicyLoanQueryHessianInterface {
	/**
	 * Recorded as the class name in the parameter log for calls handled by policyLoanImpl;
	 * Class_NAME2 plays the same role for calls handled by policyLoanQueryImpl.
	 */
	public static final String Class_NAME1 = "com.ralvafen.life.ps.pspolicyloan.PolicyLoanImpl";
	public static final String Class_NAME2 = "com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryImpl";
    /**
     * Created once per proxy instance and shared by every forwarding method on that instance.
     */
    PolicyLoanInterface policyLoanImpl = new PolicyLoanImpl();
    PolicyLoanQueryInterface policyLoanQueryImpl = new PolicyLoanQueryImpl();
    
	@Override
	public Map applyPolicyDischargeLoan(Map map) {
		return policyLoanImpl.applyPolicyDischargeLoan(map);
	}

	@Override
	public Map applyPolicyLoan(Map map) {
		return policyLoanImpl.applyPolicyLoan(map);
	}

	@Override
	public Map cancelPolicyLoanDisposal(Map map) {
		return policyLoanImpl.cancelPolicyLoanDisposal(map);	
	}

	@Override
	public Map checkPolicyloan(Map map) {
		return policyLoanQueryImpl.checkPolicyloan(map);
	}

	@Override
	public Map customerLoanInfoQueryList(Map map) {
		return policyLoanQueryImpl.customerLoanInfoQueryList(map);
	}

	@Override
	public Map undischargedLoanQuery(Map map) {
		return policyLoanQueryImpl.undischargedLoanQuery(map);
	}
	

    @Override
    public Map policyLoanConfirmFeeDisposal(Map map){
    	
		Map result = new HashMap();
		// Stays 0 if the input log insert fails, and the output update below is then still issued
		// with 0.
		long listId =0L;
		String methodName="policyLoanConfirmFeeDisposal";
		
		// Obtained once so that the input log write and the output log write both use it.
		UserTransaction ut = null;
		try{
			ut = Trans.getUserTransaction();
		}
		catch(Exception e1)
		{
			Log.error(e1.getMessage());
		}
		
		PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
		
		//记录查询日志：输入参数
		try {
			ut.begin();
			
			// Returns the id of the logged row, which updatePARA later uses to attach the result
			// to the same entry.
			listId = plqBean.insertPARA(null,Class_NAME1,methodName,map);
			ut.commit();				
		} catch (Exception ex) {
			try { ut.rollback();} catch (Exception e) {Log.error(e.getMessage());}
		}		
		
		try{
			// The map must hold policyId and changeId as Long; any other type makes the cast
			// throw, which lands in the catch and returns the empty result map.
			Long policyId = (Long)map.get("policyId");
			Long changeId = (Long)map.get("changeId");
			result = policyLoanImpl.policyLoanConfirmFeeDisposal(
					policyId,
					changeId);
		}
		catch (Exception e)
		{
			Log.error(e.getMessage());
			// The finally block still runs before this return, so the empty result map is what
			// gets logged as output.
			return result;
		}
		finally {
			//记录查询日志：输出参数
			try {
				// This is a separate transaction from the input log, so the business call itself
				// runs outside both logging transactions.
				ut.begin();
				
				plqBean.updatePARA(listId,null, null,null,result);
				ut.commit();				
			} catch (Exception e) {
				try { ut.rollback();} catch (Exception ex) {Log.error(ex.getMessage());}
			}
				
		}
		
		return result;
    }
    
    @Override
    public Map cmbUnionQuery(Map map) {
    	
		Map result = new HashMap();
		long listId =0L;
		String methodName="cmbUnionQuery";
		
		UserTransaction ut = null;
		try{
			ut = Trans.getUserTransaction();
		}
		catch(Exception e1)
		{
			Log.error(e1.getMessage());
		}
		
		PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
		
		//记录查询日志：输入参数
		try {
			ut.begin();
			
			listId = plqBean.insertPARA(null,Class_NAME2,methodName,map);
			ut.commit();				
		} catch (Exception ex) {
			try { ut.rollback();} catch (Exception e) {Log.error(e.getMessage());}
		}		
		
		try{
			// All five lookup values are read as strings, are null when absent, and are passed to
			// the query unchanged.
			String relaName = (String)map.get("relaName");
			String gender = (String)map.get("gender");
			String birth = (String)map.get("birth");
			String certType = (String)map.get("certType");
			String certCode = (String)map.get("certCode");
			result = policyLoanQueryImpl.cmbUnionQuery(
					relaName,
					gender,
					birth,
					certType,
					certCode);
		}
		catch (Exception e)
		{
			Log.error(e.getMessage());
			return result;
		}
		finally {
			//记录查询日志：输出参数
			try {
				ut.begin();
				
				plqBean.updatePARA(listId,null, null,null,result);
				ut.commit();				
			} catch (Exception e) {
				try { ut.rollback();} catch (Exception ex) {Log.error(ex.getMessage());}
			}
				
		}
		
		return result;

	}
	
	/**
	 * These HashMap-typed fee operations forward directly to policyLoanImpl without any parameter
	 * logging.
	 */
	@Override
	public HashMap autoConfirmFee(HashMap map) {
		return policyLoanImpl.autoConfirmFee(map);
	}

	@Override
	public HashMap cancelPolicyFee(HashMap map) {
		
		return policyLoanImpl.cancelPolicyFee(map);
	}

	@Override
	public HashMap disposeLoanFee(HashMap map) {
		return policyLoanImpl.disposeLoanFee(map);
	}

	@Override
	public HashMap processLiquidateTime(HashMap map) {
		
		return policyLoanImpl.processLiquidateTime(map);
	}

	@Override
	public HashMap successCharge(HashMap map) {
		
		return policyLoanImpl.successCharge(map);
	}


}
