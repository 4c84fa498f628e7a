/*
 * Stands in for the loan-amount engine of the larger system's policy-loan module (a plain
 * stand-in; not the repo's ps.pspolicyloan.PolicyLoanDAO). A policy lends against the surrender
 * values of its items in force whose product permits loans: that is its loan limit
 * (PKG_LIFE_PS_PUB_LOAN.F_LOAN_POLICY_HIGHER_GRADE). An item can lend now what its surrender value
 * leaves after the capital and interest its policy loans owe (PKG_LIFE_PS_PUB_LOAN), less the
 * interest the new loan owes over its term of half a year at the item's loan rate
 * (PKG_LIFE_PS_CALC_CI.P_GET_LOAN_RATE_FOR_CALC). A loan or repayment records each loan account it
 * opens or changes as the change left it (T_LOAN_ACCOUNT_LOG), its movements (T_LOAN_LIST) and
 * what the customer is paid or pays (T_POLICY_FEE_LOG).
 */
package com.ralvafen.life.ps.alter.loan;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 贷款金额计算.
 */
public class PolicyLoanDAO {
	/** Special loan type of a higher-grade loan (高档贷款). */
	public static final Long HIGHER_GRADE = Long.valueOf(1L);
	/** The term of a loan, in years. */
	private static final BigDecimal TERM = new BigDecimal("0.5");

	private final PolicyLoanQueryDao dao = new PolicyLoanQueryDao();

	/**
	 * @return the loan limit of the policy on the date
	 */
	public BigDecimal getLoanPolicyAllowed(Long policyId, Date date) throws GenericException {
		return dao.getLoanLimitProdHigher(policyId.longValue(), date);
	}

	/**
	 * @param changeId the change, null when none
	 * @param specialLoanType null for a normal loan
	 * @return what the items of the policy can lend now
	 */
	public BigDecimal getNowLoanPolicyAllowed(Long policyId, Long changeId, Long specialLoanType, Date date)
			throws GenericException {
		BigDecimal allowed = new BigDecimal(0);
		for (Iterator it = dao.getProductList(policyId.longValue()).iterator(); it.hasNext();) {
			Long itemId = Long.valueOf((String) ((HashMap) it.next()).get("item_id"));
			allowed = allowed.add(getNowLoanProdAllowed(changeId, itemId, date, 1L, specialLoanType));
		}
		return allowed;
	}

	/**
	 * @param changeId the change, null or 0 when none
	 * @param loanType the account type of the loan, 1 a policy loan
	 * @return what the item can lend now as a normal loan
	 */
	public BigDecimal getNowLoanProdAllowed(Number changeId, Long itemId, Date date, long loanType)
			throws GenericException {
		return getNowLoanProdAllowed(changeId, itemId, date, loanType, null);
	}

	/**
	 * @param specialLoanType null for a normal loan
	 * @return what the item can lend now as a loan of the type, 0 when its product permits none
	 */
	public BigDecimal getNowLoanProdAllowed(Number changeId, Long itemId, Date date, long loanType,
			Long specialLoanType) throws GenericException {
		BigDecimal surrValue = null;
		long moneyId = 0;
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(P.ITEM_ID, ?), M.MONEY_ID"
							+ " FROM T_CONTRACT_PRODUCT P, T_PRODUCT_LIFE L, T_CONTRACT_MASTER M"
							+ " WHERE P.ITEM_ID = ? AND L.PRODUCT_ID = P.PRODUCT_ID AND L.LOAN_PERMIT = 'Y'"
							+ " AND P.LIABILITY_STATE = 1 AND M.POLICY_ID = P.POLICY_ID");
			ps.setTimestamp(1, new Timestamp(date.getTime()));
			ps.setLong(2, itemId.longValue());
			rs = ps.executeQuery();
			if (rs.next()) {
				surrValue = rs.getBigDecimal(1);
				moneyId = rs.getLong(2);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		if (surrValue == null) {
			return new BigDecimal(0);
		}
		BigDecimal owed = (BigDecimal) dao.getProductCaptialIntsInfo(itemId.longValue(),
				new Timestamp(date.getTime())).get("capandinst");
		BigDecimal rate = (BigDecimal) dao.getLoanRateProd(itemId,
				changeId == null ? null : Long.valueOf(changeId.longValue()), date, moneyId, loanType,
				specialLoanType).get("loanRate");
		BigDecimal free = surrValue.subtract(owed);
		if (free.signum() <= 0) {
			return new BigDecimal(0);
		}
		return free.divide(TERM.multiply(rate == null ? new BigDecimal(0) : rate).add(new BigDecimal(1)), 2,
				BigDecimal.ROUND_DOWN);
	}

	/**
	 * @param loanType the account type of the loans, 1 policy loans
	 * @return the capital and interest the policy's loans of the type owe on the date
	 */
	public static BigDecimal getPolicyCaptialInterest(long policyId, Timestamp date, long loanType)
			throws GenericException {
		return new PolicyLoanQueryDao().getLoanCapiInst(Long.valueOf(policyId), date, loanType);
	}

	/**
	 * @return whether a registered claim case (status 10) holds the item
	 */
	public boolean hasClaimed(Long itemId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(1) FROM T_CLAIM_CASE T, T_CLAIM_PRODUCT P"
					+ " WHERE T.CASE_ID = P.CASE_ID AND T.CASE_STATUS = 10 AND P.REGISTER_CONCLUSION = 1"
					+ " AND P.ITEM_ID = ?");
			ps.setLong(1, itemId.longValue());
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Logs the loan account as it stands, for the change: OLD_NEW "1" before it, "2" after it.
	 */
	public static void logAccount(Connection conn, long accountId, long changeId, String oldNew)
			throws Exception {
		execute(conn, "INSERT INTO T_LOAN_ACCOUNT_LOG (ACCOUNT_ID, CHANGE_ID, ITEM_ID, CAPITAL_BALANCE,"
				+ " INTEREST_CAPITAL, LOAN_RATE, CREATE_TIME, SETTLED_TIME, OLD_NEW)"
				+ " SELECT ACCOUNT_ID, ?, ITEM_ID, CAPITAL_BALANCE, INTEREST_CAPITAL, LOAN_RATE, CREATE_TIME,"
				+ " SETTLED_TIME, ? FROM T_LOAN_ACCOUNT WHERE ACCOUNT_ID = ?", changeId, oldNew, accountId);
	}

	/**
	 * Books a movement of the loan account for the change.
	 * @param loanCode T_LOAN_CODE: 1 loan, 7 interest, 8 repayment
	 */
	public static void addLoanList(Connection conn, long accountId, long changeId, BigDecimal amount,
			int loanCode, Date time) throws Exception {
		execute(conn, "INSERT INTO T_LOAN_LIST (LOAN_ID, ACCOUNT_ID, CHANGE_ID, LOAN_AMOUNT, LOAN_CODE,"
				+ " LOAN_TIME) VALUES (S_LOAN_LIST__LOAN_ID.NEXTVAL, ?, ?, ?, ?, ?)", accountId, changeId, amount,
				loanCode, time);
	}

	/**
	 * Adds a fee of the change for the policy of the loan account, in the policy's currency, pay
	 * mode and bank account.
	 */
	public static void addFeeLog(Connection conn, long accountId, long changeId, long feeType,
			BigDecimal amount) throws Exception {
		execute(conn, "INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, FEE_TYPE, FEE_AMOUNT,"
				+ " MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT, OLD_NEW) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?,"
				+ " M.POLICY_ID, ?, ?, M.MONEY_ID, M.PAY_MODE, M.BANK_CODE, M.BANK_ACCOUNT, '2'"
				+ " FROM T_LOAN_ACCOUNT A, T_CONTRACT_MASTER M WHERE A.ACCOUNT_ID = ? AND M.POLICY_ID = A.POLICY_ID",
				changeId, feeType, amount, accountId);
	}

	/**
	 * @param amount a BigDecimal amount
	 * @return the amount rounded half up to cents
	 */
	public static BigDecimal cents(Object amount) {
		return ((BigDecimal) amount).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Runs the statement with the values bound in order.
	 */
	public static void execute(Connection conn, String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} finally {
			Tools.clear(null, ps, null);
		}
	}
}
