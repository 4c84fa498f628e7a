/*
 * Applies one pay mode and bank account to the fee records of a single policy change, then checks
 * that the transfer bank can be used. The fee ids come from FeeDisposalBean.getPubPolicyFeeLog.
 * Each id is matched against the change's unit fee logs, which are reread from UnitsData, and the
 * matched record's pay mode and bank fields are rewritten and stored. Account details go through
 * FeeDisposalBean.bankAccountUpdate, and a zero result from it aborts with 68325. The last step
 * picks a BankTransCheck flag of "1" or "0" from the withdraw fee amount.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.policyfeelog.PolicyFeeLogModel;
import com.ralvafen.life.finance.pub.BankTransCheck;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.feedisposal.FeeDisposalBean;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;

public class FeeDisposal {
	public FeeDisposal() {

	}

	public void disposeSaveSinglePolicyFee(long changeId, //保全变更ID
			String bankAccount,//银行账号
			String bankCode,//银行代码
			String accountOwner,//账户人
			String accountType,//账户类型
			String certiType,//证件类型
			String certiCode,//证件号码
			String strOrganId,// 受理机构
			int payMode// 收付费方式
	) throws GenericException, Exception {
		FeeDisposalBean _fb = new FeeDisposalBean();

		PolicyFeeLogModel[] sPolicyFeeLogModels = _fb
				.getPubPolicyFeeLog(changeId);
		// Only the fee ids are kept, so each record can be matched against a fresh read further
		// down.
		long[] bbUnitIds = new long[sPolicyFeeLogModels.length];

		PolicyFeeLogModel pfeeLogModel = null;
		for (int i = 0; i < sPolicyFeeLogModels.length; i++) {
			pfeeLogModel = sPolicyFeeLogModels[i];
			bbUnitIds[i] = pfeeLogModel.getFeeId();
		}

		long empID = 0L;
		String issueBankName = null;
		PolicyChangeModel temp_model = UnitsData.getPolicyChangeModel(changeId);
		// The change's update time is refreshed and stored before any fee record is touched.
		temp_model.setUpdateTime(Tools.getDBTime());
		UnitsData.storePolicyChangeModel(temp_model);
		Log.debug( "<--1--> FeeDisposal : Save PolicyFee Info Begin! ");
		if (bbUnitIds != null && bbUnitIds.length > 0) {
			// This reread, filtered by "2", is the set that each collected id must still be found
			// in.
			PolicyFeeLogModel[] policyFeeLogModels = UnitsData
					.getPolicyUnitFeeLogModelByChangeId(changeId,
							"2", null);

			for (int i = 0; i < bbUnitIds.length; i++) {
				Log.debug("dispose policy fee fee_id=" + bbUnitIds[i]);
				PolicyFeeLogModel policyFeeLogModel = _fb
						.getPolicyFeeLogModelbyFeeId(policyFeeLogModels,
								bbUnitIds[i]);
				// A missing match means the change was processed by someone else in the meantime,
				// so the call stops with 510109.
				if (policyFeeLogModel == null) {
					Log.debug("pat.doe 11111111111");
					throw new AppException(510109L,"有人在您之前操作了该保全，请确认！");
				}

				// 跳过收付费方式为6的记录
				if (policyFeeLogModel.getPayMode().longValue() == 6)
					continue;
				// 只处理指定的收付费方式
				if (!(payMode == 1
						|| payMode == 2
						|| payMode == 3
						|| payMode == 31
						|| payMode == 33
						|| payMode == 38 || payMode == 39))
					continue;

				// Records whose stored pay mode is 6 were skipped above, and so was every record
				// when payMode is outside the listed set. For example, payMode 5 stores no record
				// but still reaches the bank check below.
				policyFeeLogModel.setPayMode(new BigDecimal(payMode));

				// 收付费方式为1或2时，将账号设置为空
				if (payMode == 1
						|| payMode == 2) {
					// Modes 1 and 2 clear the bank code and account, while every other accepted
					// mode writes the given ones.
					policyFeeLogModel.setBankCode(null);
					policyFeeLogModel.setBankAccount(null);
				} else {
					policyFeeLogModel.setBankCode(bankCode);
					policyFeeLogModel.setBankAccount(bankAccount);
				}

				// 指定的收付费方式下更新账户信息
				if (payMode == 3
						|| payMode == 31
						|| payMode == 33
						|| payMode == 39) {
					// The account update runs once for each processed record. Long.parseLong
					// throws if certiType is null or not numeric.
					if (FeeDisposalBean.bankAccountUpdate(changeId, bankCode,
							bankAccount, Long.parseLong(certiType), certiCode,
							accountType, accountOwner, empID, issueBankName,strOrganId) == 0) {
						throw new AppException(68325L);
					}
				}
				UnitsData.storePolicyFeeLogModel(policyFeeLogModel);
			}
		} else {
			// 指定的收付费方式下更新账户信息
			Log.debug("dispose policy fee 333");
			// With no fee records the account is updated once, and here mode 33 is not in the set.
			if (payMode == 3
					|| payMode == 31
					|| payMode == 39) {
				if (FeeDisposalBean.bankAccountUpdate(changeId, bankCode,
						bankAccount, Long.parseLong(certiType), certiCode,
						accountType, accountOwner, empID, issueBankName,strOrganId) == 0) {
					throw new AppException(68325L);
				}
			}
		}
		
		//收付费方式为3时，按付费金额校验转账银行
		BigDecimal withdrawFeeAmount = _fb.getWithdrawFeeAmount(changeId);
		Log.debug("kim.roe withdrawFeeAmount = "+withdrawFeeAmount);
		// compareTo returning 1 means the withdraw amount is above zero. The bank check then needs
		// a non-empty organ, a non-empty bank code and pay mode 3, and it passes flag "1".
		if(withdrawFeeAmount.compareTo(new BigDecimal(0))==1){
			if (!StringUtils.nullToEmpty(strOrganId).equals("") && !StringUtils.nullToEmpty(bankCode).equals("")) {
	           if(payMode==3){							    
					BankTransCheck checkXCB = new BankTransCheck();
					Log.debug("checkExistTransBank --- XCB  start");   	       	
					checkXCB.checkExistTransBank(strOrganId, bankCode, accountType,"1");
					Log.debug("checkExistTransBank --- XCB  success");
	           }
		    }
		}else{  
		      // For a zero or negative amount, the same check runs with flag "0", but only when
		      // checkWithdrawFeeAmount returns false.
		      if(!_fb.checkWithdrawFeeAmount(changeId)){
					if (!StringUtils.nullToEmpty(strOrganId).equals("") && !StringUtils.nullToEmpty(bankCode).equals("")) {												
						if(payMode==3){
							BankTransCheck checkXCB = new BankTransCheck();
							Log.debug("checkExistTransBank --- XCB  start");							
							checkXCB.checkExistTransBank(strOrganId, bankCode, accountType,"0");
							Log.debug("checkExistTransBank --- XCB  success");
						}							
					}		
			}
		}
	}
}
