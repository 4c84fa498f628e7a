/*
 * Stands in for the loan repayment (销帐) of the larger system's policy-loan module (a plain
 * stand-in). A repayment pays a loan account's interest first, then its capital, as owed on the
 * repayment date (PKG_LIFE_PS_PUB_LOAN.P_QUERY_LOAN_CALCULATE): the account then owes the rest,
 * with interest from that date. It books the interest accrued since the account was last settled
 * (T_LOAN_LIST, code 7) and the repayment (code 8), logs the account before and after, and adds
 * the capital (fee type 38) and the interest (fee type 146) the customer pays (T_POLICY_FEE_LOG).
 */
package com.ralvafen.life.ps.alter.loan.dischargeloan;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.alter.loan.PolicyLoanDAO;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保单贷款还款.
 */
public class DischargeLoanBean {
	/** Fee type of loan capital repaid. */
	private static final long CAPITAL_FEE_TYPE = 38L;
	/** Fee type of loan interest repaid. */
	private static final long INTEREST_FEE_TYPE = 146L;

	/**
	 * Repays the amount of the change on the policy's loan accounts of the type, in the order they
	 * were opened, each as far as it owes on the change's apply date.
	 * @param empId the operator, not kept
	 * @param loanType the account type, 1 policy loans
	 */
	public void disChargeLoan(long policyId, Long changeId, double amount, long empId, long loanType)
			throws GenericException {
		Date date = new Date(UnitsData.getPolicyChangeModel(changeId.longValue()).getApplyTime().getTime());
		List accounts = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT ACCOUNT_ID FROM T_LOAN_ACCOUNT"
					+ " WHERE POLICY_ID = ? AND ACCOUNT_TYPE = ? ORDER BY ACCOUNT_ID");
			ps.setLong(1, policyId);
			ps.setLong(2, loanType);
			rs = ps.executeQuery();
			while (rs.next()) {
				accounts.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		long[] accountIds = new long[accounts.size()];
		double[] amounts = new double[accounts.size()];
		BigDecimal rest = BigDecimal.valueOf(amount);
		for (int i = 0; i < accountIds.length; i++) {
			accountIds[i] = ((Long) accounts.get(i)).longValue();
			BigDecimal paid = rest.min(owed(accountIds[i], changeId, date)[2]);
			amounts[i] = paid.doubleValue();
			rest = rest.subtract(paid);
		}
		disChargeLoan(accountIds, changeId.longValue(), amounts, date, empId);
	}

	/**
	 * Repays each loan account its amount; an account with id 0 or amount 0 is left as it is.
	 * @param empId the operator, not kept
	 */
	public void disChargeLoan(long[] accountIds, long changeId, double[] amounts, Date date, long empId)
			throws GenericException {
		DBean db = new DBean();
		try {
			db.connect();
			Connection conn = db.getConnection();
			for (int i = 0; i < accountIds.length; i++) {
				if (accountIds[i] == 0 || amounts[i] <= 0) {
					continue;
				}
				BigDecimal[] owed = owed(accountIds[i], Long.valueOf(changeId), date);
				BigDecimal amount = BigDecimal.valueOf(amounts[i]);
				BigDecimal interest = amount.min(owed[1]);
				BigDecimal capital = amount.subtract(interest).min(owed[0]);
				PolicyLoanDAO.logAccount(conn, accountIds[i], changeId, "1");
				PolicyLoanDAO.execute(conn, "INSERT INTO T_LOAN_LIST (LOAN_ID, ACCOUNT_ID, CHANGE_ID, LOAN_AMOUNT,"
						+ " LOAN_CODE, LOAN_TIME) SELECT S_LOAN_LIST__LOAN_ID.NEXTVAL, ACCOUNT_ID, ?,"
						+ " ? - NVL(INTEREST_BALANCE, 0), 7, ? FROM T_LOAN_ACCOUNT"
						+ " WHERE ACCOUNT_ID = ? AND ? > NVL(INTEREST_BALANCE, 0)", changeId, owed[1], date,
						accountIds[i], owed[1]);
				PolicyLoanDAO.addLoanList(conn, accountIds[i], changeId, interest.add(capital), 8, date);
				PolicyLoanDAO.execute(conn, "UPDATE T_LOAN_ACCOUNT SET CAPITAL_BALANCE = ?, INTEREST_CAPITAL = ?,"
						+ " INTEREST_BALANCE = ?, BALANCE_DATE = ?, SETTLE_CHG_ID = ? WHERE ACCOUNT_ID = ?",
						owed[0].subtract(capital), owed[0].subtract(capital), owed[1].subtract(interest), date,
						changeId, accountIds[i]);
				PolicyLoanDAO.logAccount(conn, accountIds[i], changeId, "2");
				if (capital.signum() > 0) {
					PolicyLoanDAO.addFeeLog(conn, accountIds[i], changeId, CAPITAL_FEE_TYPE, capital);
				}
				if (interest.signum() > 0) {
					PolicyLoanDAO.addFeeLog(conn, accountIds[i], changeId, INTEREST_FEE_TYPE, interest);
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, null, db);
		}
	}

	/**
	 * @return capital, interest and their sum the loan account owes on the date, in cents
	 */
	private BigDecimal[] owed(long accountId, Long changeId, Date date) throws GenericException {
		Map owed = new PolicyLoanQueryDao().getAccountCaptialIntsInfo(accountId, changeId, date);
		return new BigDecimal[] { PolicyLoanDAO.cents(owed.get("discharge_loan_capi")),
				PolicyLoanDAO.cents(owed.get("discharge_loan_inst")),
				PolicyLoanDAO.cents(owed.get("return_capital_interest")) };
	}
}
