package com.ralvafen.life.ps.common.validate;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.InternetInterfaceDao;
import com.ralvafen.life.ps.alter.loan.PolicyLoanDAO;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.pspolicyloan.DataValidate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Validations shared by the policy services. The checks without arguments check the policy
 * given to the constructor; every check throws when it fails.
 */
public class ValidateBaseBean implements IPSValidate {
	protected ContractMasterModel contractMasterModel;

	public ValidateBaseBean() {
	}

	/**
	 * @param contractMasterModel the policy to check
	 * @param policyChangeModel the change being entered; the checks look at the policy only
	 * @param event not used by the checks
	 */
	public ValidateBaseBean(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Object event) {
		this.contractMasterModel = contractMasterModel;
	}

	/**
	 * The change's application date may be neither after today nor after the end of the
	 * policy's term (DataValidate.loanApplyDateValid).
	 * @throws GenericException
	 */
	public void checkApplyInfoDateValidate(long changeId, long policyId) throws GenericException {
		try {
			new DataValidate().loanApplyDateValid(UnitsData.getPolicyChangeModel(changeId)
					.getApplyTime(), UnitsData.getContractMasterModel(policyId).getEndDate());
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		}
	}

	/**
	 * Whether a loan transaction of the code (T_LOAN_LIST.LOAN_CODE, "1" 贷款) was made on one of
	 * the policy's loan accounts within the period, which is the current day.
	 * @param policyId the policy
	 * @param loanCode the loan code
	 * @return true when there is one
	 * @throws GenericException
	 */
	public boolean checkPolicyHasLoanByPol(long policyId, String loanCode) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_LOAN_LIST L, T_LOAN_ACCOUNT A"
					+ " WHERE A.ACCOUNT_ID = L.ACCOUNT_ID AND A.POLICY_ID = ? AND L.LOAN_CODE = ?"
					+ "   AND L.LOAN_TIME >= TRUNC(SYSDATE)");
			ps.setLong(1, policyId);
			ps.setLong(2, Long.parseLong(loanCode));
			rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 检查保单暂停
	 * @throws GenericException when the policy is suspended
	 */
	public void queryIsPolicyPause() throws GenericException {
		if ("Y".equals(contractMasterModel.getSuspend())) {
			throw new AppException(1000043L, "该保单处于暂停，暂不能进行此项保全操作");
		}
	}

	/**
	 * 检查终止保单
	 * @throws GenericException when the policy is terminated (liability state 3)
	 */
	public void isPolicyNotTerminated() throws GenericException {
		if (contractMasterModel.getLiabilityState().intValue() == 3) {
			throw new AppException(1000043L, "该保单处于终止，不能进行此项保全操作");
		}
	}

	/**
	 * 检核应收欠费项目
	 * @throws GenericException when the policy has receivable fees not yet written off
	 */
	public void checkUnpaidReceivableFee() throws GenericException {
		if (new ValidateBaseDAO().hasUnpaidReceivableFee(contractMasterModel.getPolicyId())) {
			throw new AppException(1000043L, "保单存在未回销应收数据，暂不能进行此项保全操作");
		}
	}

	/**
	 * 检查续期锁定
	 * @throws GenericException when a renewal premium of the policy is in transfer
	 */
	public void isPolicyRenewalLock() throws GenericException {
		if (ValidateBaseDAO.hasPolicyRenewalLock(contractMasterModel.getPolicyId())) {
			throw new AppException(1000043L, "该保单处于转账途中，暂不能进行此项保全操作");
		}
	}

	/**
	 * 检核保单抵押
	 * @throws GenericException when the policy is pledged
	 */
	public void checkPolicyMortage() throws GenericException {
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			throw new AppException(1000043L, "该保单处于质押，不能进行此项保全操作");
		}
	}

	public void checkProductsClaimed(long changeId, long policyId) throws GenericException {
		if (InternetInterfaceDao.hasClaimed(policyId)) {
			throw new AppException(34216L, "policy_id:" + policyId);
		}
	}

	public void checkProductsClaimedNew(long changeId, long[] itemIds) throws GenericException {
		PolicyLoanDAO dao = new PolicyLoanDAO();
		for (int i = 0; i < itemIds.length; i++) {
			if (dao.hasClaimed(Long.valueOf(itemIds[i]))) {
				throw new AppException(34216L, "item_id:" + itemIds[i]);
			}
		}
	}
}
