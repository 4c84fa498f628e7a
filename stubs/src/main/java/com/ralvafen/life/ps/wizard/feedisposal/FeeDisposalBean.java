/*
 * Stand-in for the fee engine of the change wizard of the larger system's policy service module
 * (its fee rules are not part of this project). The fees of a change are what its alteration
 * logged in T_POLICY_FEE_LOG (OLD_NEW '2'); each becomes a pending fee of the same FEE_ID in
 * T_POLICY_FEE (FEE_STATUS 0): positive when the customer pays it (the loan repayment types 30,
 * 38, 46 and 146 that InternetServiceDao.getLoanFee sums, the cost fee 5 and the top-up premium
 * 11), negative when the change pays it out (every other type). The payout's way is kept on the fee rows (WITHDRAW_TYPE 1 cash, 2 cheque,
 * with the payee); a part paid into another policy or a proposal is a pending receivable of that
 * policy under the change (WITHDRAW_TYPE 4).
 */
package com.ralvafen.life.ps.wizard.feedisposal;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.policyfeelog.PolicyFeeLogModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 费用处理.
 */
public class FeeDisposalBean {
	/** WITHDRAW_TYPE of a payout paid into another policy or a proposal. */
	private static final int TRANSFER = 4;

	/**
	 * @param changeId 变更ID
	 * @param feeFlag what the caller takes as "has fees"
	 * @return feeFlag when the change logged a fee, else 0
	 * @throws GenericException
	 */
	public int checkHaveFee(long changeId, int feeFlag) throws GenericException {
		BigDecimal count = value("SELECT COUNT(*) FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = ?"
				+ " AND OLD_NEW = '2' AND FEE_AMOUNT <> 0", changeId);
		return count.signum() > 0 ? feeFlag : 0;
	}

	/**
	 * 费用处理: the change's fees are generated anew from its fee log; fees already confirmed or
	 * cancelled stay.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void tpFeeDisposalMain(long changeId) throws GenericException {
		feeInitGather(changeId);
		update("INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, CHANGE_ID, FEE_TYPE, FEE_AMOUNT, MONEY_ID,"
				+ " PAY_MODE, BANK_CODE, BANK_ACCOUNT, FEE_STATUS, INSERT_TIME) SELECT FEE_ID, POLICY_ID,"
				+ " CHANGE_ID, FEE_TYPE, CASE WHEN FEE_TYPE IN (5, 11, 30, 38, 46, 146) THEN FEE_AMOUNT ELSE"
				+ " -FEE_AMOUNT END, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT, 0, SYSDATE"
				+ " FROM T_POLICY_FEE_LOG L WHERE CHANGE_ID = ? AND OLD_NEW = '2'"
				+ " AND NOT EXISTS (SELECT 1 FROM T_POLICY_FEE F WHERE F.FEE_ID = L.FEE_ID)", changeId);
	}

	/**
	 * Drops the change's pending fees, so that none is collected or paid for it.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void feeInitGather(long changeId) throws GenericException {
		update("DELETE FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_STATUS = 0", changeId);
	}

	/**
	 * 本次实际待给付金额.
	 * @param changeId 变更ID
	 * @return what the change's own pending fees pay out net of what they collect (negative when
	 *         the customer pays), parts paid into other policies included
	 * @throws GenericException
	 */
	public BigDecimal getWithdrawFeeAmount(long changeId) throws GenericException {
		return value("SELECT NVL(-SUM(FEE_AMOUNT), 0) FROM T_POLICY_FEE WHERE CHANGE_ID = ?"
				+ " AND FEE_STATUS = 0 AND NVL(WITHDRAW_TYPE, 0) <> " + TRANSFER, changeId);
	}

	/**
	 * @param changeId 变更ID
	 * @return true when the change neither pays out nor collects
	 * @throws GenericException
	 */
	public boolean checkWithdrawFeeAmount(long changeId) throws GenericException {
		return getWithdrawFeeAmount(changeId).signum() == 0;
	}

	/**
	 * 现金领取: the change's payouts are paid in cash to the payee.
	 * @throws GenericException
	 */
	public void disposeCashWithdrawFee(long changeId, String payeeName, String payeeCertiType,
			String payeeCertiCode) throws GenericException {
		withdraw(changeId, 1, payeeName, payeeCertiType, payeeCertiCode);
	}

	/**
	 * 支票领取: the change's payouts are paid by cheque to the payee.
	 * @throws GenericException
	 */
	public void disposeChequeWithdrawFee(long changeId, String payeeName, String payeeCertiType,
			String payeeCertiCode) throws GenericException {
		withdraw(changeId, 2, payeeName, payeeCertiType, payeeCertiCode);
	}

	/**
	 * 转入其他保单: each amount of the payout goes into its policy, in the policy's currency.
	 * @param policyIds the policies
	 * @param feeAmounts the amount for each
	 * @param policyTypes not needed here
	 * @param user not needed here
	 * @param moneyId not needed here
	 * @throws GenericException
	 */
	public void disposeOtherPolicyWithdrawFee(long changeId, String[] policyIds, String[] feeAmounts,
			String[] policyTypes, LifeUser user, String moneyId) throws GenericException {
		for (int i = 0; i < policyIds.length; i++) {
			transfer(changeId, new BigDecimal(feeAmounts[i]), "POLICY_ID", policyIds[i]);
		}
	}

	/**
	 * 转入投保单: the amount of the payout goes into the proposal.
	 * @param sendCode the proposal's number
	 * @param policyId not needed here
	 * @param user not needed here
	 * @throws GenericException AppException 510109 when there is no such proposal
	 */
	public void disposlWithdrawFeePolicy(long changeId, BigDecimal amount, String sendCode,
			BigDecimal policyId, LifeUser user) throws GenericException {
		if (transfer(changeId, amount, "SEND_CODE", sendCode) == 0) {
			throw new AppException(510109L, "转入投保单号不存在！");
		}
	}

	/**
	 * @return the change's fee log (OLD_NEW '2')
	 * @throws GenericException
	 */
	public PolicyFeeLogModel[] getPubPolicyFeeLog(long changeId) throws GenericException {
		return UnitsData.getPolicyUnitFeeLogModelByChangeId(changeId, "2", null);
	}

	/**
	 * @return the model of the fee, null when the array has none
	 */
	public PolicyFeeLogModel getPolicyFeeLogModelbyFeeId(PolicyFeeLogModel[] models, long feeId) {
		for (int i = 0; i < models.length; i++) {
			if (models[i].getFeeId() == feeId) {
				return models[i];
			}
		}
		return null;
	}

	/**
	 * Registers the account the change's fees go through (T_BANK_ACCOUNT), or updates the
	 * account already registered at the bank.
	 * @param changeId not needed here
	 * @param empId not needed here
	 * @param issueBankName not needed here
	 * @return the rows written
	 * @throws GenericException
	 */
	public static int bankAccountUpdate(long changeId, String bankCode, String bankAccount, long certiType,
			String certiCode, String accountType, String accountOwner, long empId, String issueBankName,
			String organId) throws GenericException {
		Object[] values = { accountOwner, Long.valueOf(certiType), certiCode, Tools.emptyStringToNull(accountType),
				Tools.emptyStringToNull(organId), bankCode, bankAccount };
		int rows = update("UPDATE T_BANK_ACCOUNT SET ACCO_NAME = ?, CERTI_TYPE = ?, CERTI_CODE = ?,"
				+ " ACCOUNT_TYPE = ?, ORGAN_ID = ? WHERE BANK_CODE = ? AND BANK_ACCOUNT = ?", values);
		return rows > 0 ? rows : update("INSERT INTO T_BANK_ACCOUNT (ACCO_NAME, CERTI_TYPE, CERTI_CODE,"
				+ " ACCOUNT_TYPE, ORGAN_ID, BANK_CODE, BANK_ACCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?)", values);
	}

	/**
	 * @return 1 when a payout of the change has been paid (a payable fee confirmed), else 0
	 * @throws GenericException
	 */
	public static int ifRefund(long changeId) throws GenericException {
		BigDecimal count = value("SELECT COUNT(*) FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_AMOUNT < 0"
				+ " AND FEE_STATUS = 1", changeId);
		return count.signum() > 0 ? 1 : 0;
	}

	/**
	 * The change's pending payouts are paid the way, to the payee.
	 */
	private void withdraw(long changeId, int withdrawType, String payeeName, String payeeCertiType,
			String payeeCertiCode) throws GenericException {
		update("UPDATE T_POLICY_FEE SET WITHDRAW_TYPE = ?, PAYEE_NAME = ?, PAYEE_CERTI_TYPE = ?,"
				+ " PAYEE_CERTI_CODE = ? WHERE CHANGE_ID = ? AND FEE_STATUS = 0 AND FEE_AMOUNT < 0",
				withdrawType, payeeName, Tools.emptyStringToNull(payeeCertiType), payeeCertiCode, changeId);
	}

	/**
	 * Pays the amount into the contract whose column holds the key, replacing what the change
	 * paid into it before.
	 * @param column POLICY_ID or SEND_CODE
	 * @return the rows written, 0 when there is no such contract
	 */
	private static int transfer(long changeId, BigDecimal amount, String column, String key)
			throws GenericException {
		String contract = " FROM T_CONTRACT_MASTER M WHERE M." + column + " = ?";
		update("DELETE FROM T_POLICY_FEE WHERE CHANGE_ID = ? AND FEE_STATUS = 0 AND WITHDRAW_TYPE = " + TRANSFER
				+ " AND POLICY_ID IN (SELECT M.POLICY_ID" + contract + ")", changeId, key);
		return update("INSERT INTO T_POLICY_FEE (FEE_ID, POLICY_ID, CHANGE_ID, FEE_AMOUNT, MONEY_ID, SEND_CODE,"
				+ " WITHDRAW_TYPE, FEE_STATUS, INSERT_TIME) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, M.POLICY_ID, ?, ?,"
				+ " M.MONEY_ID, M.SEND_CODE, " + TRANSFER + ", 0, SYSDATE" + contract, changeId, amount, key);
	}

	/**
	 * Runs the statement with the values bound in order.
	 * @return the rows it touched
	 */
	private static int update(String sql, Object... values) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @return the number in the first column of the one row the query gives
	 */
	private static BigDecimal value(String sql, long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(sql);
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			rs.next();
			return rs.getBigDecimal(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
