package com.ralvafen.life.ps.alter.bonusencashment;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 红利领取: draws bonus from the policy's bonus accounts (T_CUST_DEPOSIT by deposit type: 10 cash
 * bonus, 12 premium-offset bonus). A draw is a negative entry of the change in
 * T_CUST_DEPOSIT_LIST and a payable of fee type 153 in the change's fee log.
 */
public class BonusEncashmentBean {
	/** Fee type of the bonus paid out. */
	private static final int BONUS_FEE_TYPE = 153;

	/**
	 * @param changeId 变更ID
	 * @param depositType 账户类型
	 * @param empId 操作员
	 * @return what the accounts of the type of the change's policy hold
	 *         (PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP)
	 * @throws GenericException
	 */
	public double getSinglePolicyBonus(long changeId, int depositType, long empId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP("
					+ "POLICY_ID, ?) FROM T_POLICY_CHANGE WHERE CHANGE_ID = ?");
			ps.setInt(1, depositType);
			ps.setLong(2, changeId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Draws the amount from the accounts of the type of the change's policy, in the order of
	 * their codes, each down to nothing before the next, and pays out what was drawn.
	 * @param changeId 变更ID
	 * @param depositType 账户类型
	 * @param empId 操作员
	 * @param amount 领取金额
	 * @throws GenericException
	 */
	public void getSingleDraw(long changeId, int depositType, long empId, double amount)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("SELECT D.POLICY_ID, D.ACCOUNT_CODE, D.INTEREST_CAPITAL "
					+ "FROM T_CUST_DEPOSIT D, T_POLICY_CHANGE C WHERE C.CHANGE_ID = ? AND D.POLICY_ID = "
					+ "C.POLICY_ID AND D.DEPOSIT_TYPE = ? AND D.INTEREST_CAPITAL > 0 ORDER BY D.ACCOUNT_CODE");
			ps.setLong(1, changeId);
			ps.setInt(2, depositType);
			rs = ps.executeQuery();
			long policyId = 0;
			List<String> accounts = new ArrayList<String>();
			List<BigDecimal> draws = new ArrayList<BigDecimal>();
			BigDecimal rest = BigDecimal.valueOf(amount);
			while (rs.next() && rest.signum() > 0) {
				policyId = rs.getLong("POLICY_ID");
				accounts.add(rs.getString("ACCOUNT_CODE"));
				draws.add(rest.min(rs.getBigDecimal("INTEREST_CAPITAL")));
				rest = rest.subtract(draws.get(draws.size() - 1));
			}
			rs.close();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CUST_DEPOSIT_LIST (ACCOUNT_CODE, CHANGE_ID, "
					+ "DEPOSIT_AMOUNT, DEPOSIT_DATE) VALUES (?, ?, ?, SYSDATE)");
			for (int i = 0; i < accounts.size(); i++) {
				ps.setString(1, accounts.get(i));
				ps.setLong(2, changeId);
				ps.setBigDecimal(3, draws.get(i).negate());
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CUST_DEPOSIT SET INTEREST_CAPITAL = INTEREST_CAPITAL - ? "
					+ "WHERE POLICY_ID = ? AND ACCOUNT_CODE = ?");
			for (int i = 0; i < accounts.size(); i++) {
				ps.setBigDecimal(1, draws.get(i));
				ps.setLong(2, policyId);
				ps.setString(3, accounts.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, "
					+ "OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT) "
					+ "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, '2', ?, ?, MONEY_ID, PAY_MODE, "
					+ "BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setInt(2, BONUS_FEE_TYPE);
			ps.setBigDecimal(3, BigDecimal.valueOf(amount).subtract(rest));
			ps.setLong(4, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Logs the bonus the change drew as its premium of the period (T_PRODUCT_FEE_LOG), which the
	 * channel's daily limits count.
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void createProductFeeLog(long policyId, long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_PRODUCT_FEE_LOG (CHANGE_ID, "
					+ "OLD_NEW, INSERT_TIME, PERIOD_PREM) SELECT ?, '2', SYSDATE, -NVL(SUM(L.DEPOSIT_AMOUNT), 0) "
					+ "FROM T_CUST_DEPOSIT_LIST L WHERE L.CHANGE_ID = ? AND EXISTS (SELECT 1 FROM "
					+ "T_CUST_DEPOSIT D WHERE D.POLICY_ID = ? AND D.ACCOUNT_CODE = L.ACCOUNT_CODE)");
			ps.setLong(1, changeId);
			ps.setLong(2, changeId);
			ps.setLong(3, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
