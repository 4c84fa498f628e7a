/*
 * Stands in for the policy-loan disposal (保单贷款抽档) of the larger system's policy-loan module (a
 * plain stand-in; the repo's ps.pspolicyloan.PolilcyLoanDisposal is an empty placeholder). Each
 * loan of the change opens a loan account on its item (T_LOAN_ACCOUNT: it owes the amount, with
 * interest from the loan date at its rate, and falls due half a year after the settle time the
 * item's loans share), books the loan (T_LOAN_LIST, code 1) and its rate (T_LOAN_RATE_HISTORY),
 * logs the account and adds the amount paid out (T_POLICY_FEE_LOG, LOAN_FEE_TYPE).
 */
package com.ralvafen.life.ps.alter.loan.policyloan;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.alter.loan.PolicyLoanDAO;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

/**
 * 保单贷款抽档.
 */
public class PolicyLoanDisposal {
	/** Fee type of a policy loan paid out. */
	public static final long LOAN_FEE_TYPE = 37L;

	/**
	 * @param event the request event, not used
	 */
	public PolicyLoanDisposal(PSEvent event) {
	}

	/**
	 * @param items the items lending
	 * @param amounts the amount each item lends
	 * @param rates the rate of each loan; 0 for the item's loan rate
	 * @param empId the operator
	 * @param loanType the account type, 1 a policy loan
	 * @param specialLoanType null for a normal loan
	 * @param regularAmount the amount repaid regularly, 0 for none
	 */
	public void disposePolicyLoanForAllCS(long policyId, long changeId, Date date, Long[] items,
			Double[] amounts, Double[] rates, long empId, long loanType, Long specialLoanType, long regularAmount)
			throws GenericException {
		PolicyLoanQueryDao dao = new PolicyLoanQueryDao();
		long moneyId = UnitsData.getContractMasterModel(policyId).getMoneyId().longValue();
		DBean db = new DBean();
		try {
			db.connect();
			Connection conn = db.getConnection();
			for (int i = 0; i < items.length; i++) {
				Map rate = dao.getLoanRateProd(items[i], Long.valueOf(changeId), date, moneyId, loanType,
						specialLoanType);
				BigDecimal loanRate = rates[i].doubleValue() > 0 ? BigDecimal.valueOf(rates[i].doubleValue())
						: (BigDecimal) rate.get("loanRate");
				BigDecimal amount = BigDecimal.valueOf(amounts[i].doubleValue());
				long accountId = Sequ.getSequence("S_LOAN_ACCOUNT__ACCOUNT_ID");
				PolicyLoanDAO.execute(conn, "INSERT INTO T_LOAN_ACCOUNT (ACCOUNT_ID, ACCOUNT_TYPE, POLICY_ID, ITEM_ID,"
						+ " MONEY_ID, CAPITAL_BALANCE, INTEREST_CAPITAL, INTEREST_BALANCE, LOAN_RATE, CREATE_TIME,"
						+ " BALANCE_DATE, SETTLED_TIME, CREATE_CHG_ID, CREATER_ID, SPECIAL_LOAN_TYPE, REGULAR_AMOUNT)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?)", accountId, loanType, policyId,
						items[i], moneyId, amount, amount, loanRate, date, date,
						new Timestamp(((java.util.Date) rate.get("settleTime")).getTime()), changeId, empId,
						specialLoanType, regularAmount);
				PolicyLoanDAO.addLoanList(conn, accountId, changeId, amount, 1, date);
				PolicyLoanDAO.execute(conn, "INSERT INTO T_LOAN_RATE_HISTORY (HISTORY_ID, ACCOUNT_ID, LOAN_RATE,"
						+ " LOAN_RATE_STATUS, SETTLE_TIME) VALUES (S_LOAN_RATE_HISTORY__HISTORY_ID.NEXTVAL, ?, ?, 1, ?)",
						accountId, loanRate, date);
				PolicyLoanDAO.logAccount(conn, accountId, changeId, "2");
				PolicyLoanDAO.addFeeLog(conn, accountId, changeId, LOAN_FEE_TYPE, amount);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, null, db);
		}
	}
}
