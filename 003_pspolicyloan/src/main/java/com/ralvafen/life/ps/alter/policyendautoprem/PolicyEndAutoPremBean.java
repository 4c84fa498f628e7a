package com.ralvafen.life.ps.alter.policyendautoprem;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * 终止自动垫缴: a policy whose premiums are paid by automatic premium loans (PREM_STATUS 7) returns
 * to normal payment (1) and repays the loans. The products and the policy are logged before ('1')
 * and after ('2') the change in T_CONTRACT_PRODUCT_LOG and T_CONTRACT_LOG.
 */
public class PolicyEndAutoPremBean {
	/** Fee type of the automatic premium loans repaid. */
	private static final int REPAY_FEE_TYPE = 46;

	/**
	 * Ends the automatic premium loans of the policy's products and of the policy.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param empId 操作员
	 * @throws GenericException
	 */
	public void doEndAutoPrem(String changeId, String policyId, long empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			String[] tables = { "T_CONTRACT_PRODUCT", "T_CONTRACT_MASTER" };
			String[] logs = {
					"INSERT INTO T_CONTRACT_PRODUCT_LOG (CHANGE_ID, OLD_NEW, ITEM_ID, POLICY_ID, PREM_STATUS) "
							+ "SELECT ?, ?, ITEM_ID, POLICY_ID, NVL(?, PREM_STATUS) FROM T_CONTRACT_PRODUCT ",
					"INSERT INTO T_CONTRACT_LOG (CHANGE_ID, OLD_NEW, POLICY_ID, PREM_STATUS) "
							+ "SELECT ?, ?, POLICY_ID, NVL(?, PREM_STATUS) FROM T_CONTRACT_MASTER " };
			for (int i = 0; i < tables.length; i++) {
				ps = conn.prepareStatement(logs[i] + "WHERE POLICY_ID = ? AND PREM_STATUS = 7");
				ps.setLong(1, Long.parseLong(changeId));
				ps.setString(2, "1");
				ps.setNull(3, Types.NUMERIC);
				ps.setLong(4, Long.parseLong(policyId));
				ps.addBatch();
				ps.setString(2, "2");
				ps.setInt(3, 1);
				ps.addBatch();
				ps.executeBatch();
				ps.close();
				ps = conn.prepareStatement("UPDATE " + tables[i]
						+ " SET PREM_STATUS = 1 WHERE POLICY_ID = ? AND PREM_STATUS = 7");
				ps.setLong(1, Long.parseLong(policyId));
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * The repayment of the loans of the products the change ended them for, as of tomorrow
	 * (PKG_LIFE_PS_CALC_CI.P_END_AUTO_PREM_NEW), becomes a receivable of the change.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void doGenEndAutoPrem(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		CallableStatement cs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("SELECT ITEM_ID, POLICY_ID FROM T_CONTRACT_PRODUCT_LOG "
					+ "WHERE CHANGE_ID = ? AND OLD_NEW = '2'");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			cs = conn.prepareCall("{call PKG_LIFE_PS_CALC_CI.P_END_AUTO_PREM_NEW(?,?,?)}");
			BigDecimal amount = BigDecimal.ZERO;
			long policyId = 0;
			while (rs.next()) {
				policyId = rs.getLong("POLICY_ID");
				cs.setLong(1, rs.getLong("ITEM_ID"));
				cs.setDate(2, new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));
				cs.registerOutParameter(3, Types.NUMERIC);
				cs.execute();
				if (cs.getBigDecimal(3) != null) {
					amount = amount.add(cs.getBigDecimal(3));
				}
			}
			if (amount.signum() > 0) {
				rs.close();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, "
						+ "OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT) "
						+ "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, '2', ?, ?, MONEY_ID, PAY_MODE, "
						+ "BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setInt(2, REPAY_FEE_TYPE);
				ps.setBigDecimal(3, amount.setScale(2, BigDecimal.ROUND_HALF_UP));
				ps.setLong(4, policyId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, cs, null);
			Tools.clear(rs, ps, db);
		}
	}
}
