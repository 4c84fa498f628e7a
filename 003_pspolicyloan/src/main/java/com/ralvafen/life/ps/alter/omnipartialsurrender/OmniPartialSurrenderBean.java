package com.ralvafen.life.ps.alter.omnipartialsurrender;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 万能险部分领取: draws from the universal accounts of a policy's products (T_CUST_DEPOSIT). A draw
 * is a negative entry of the change in T_CUST_DEPOSIT_LIST and a payable of fee type 154 in the
 * change's fee log.
 */
public class OmniPartialSurrenderBean {
	/** Fee type of the amount drawn. */
	private static final int DRAW_FEE_TYPE = 154;

	/**
	 * Draws each amount from its account.
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @param draws maps {item_id (Long), account_code, draw_amount (decimal text)}
	 * @param empId 操作员
	 * @throws GenericException
	 */
	public void doPartialSurrender(long policyId, long changeId, Collection draws, long empId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			for (Iterator it = draws.iterator(); it.hasNext();) {
				Map draw = (Map) it.next();
				long itemId = ((Long) draw.get("item_id")).longValue();
				String accountCode = (String) draw.get("account_code");
				BigDecimal amount = new BigDecimal((String) draw.get("draw_amount"));
				ps = conn.prepareStatement("INSERT INTO T_CUST_DEPOSIT_LIST (ACCOUNT_CODE, CHANGE_ID, "
						+ "DEPOSIT_AMOUNT, DEPOSIT_DATE) VALUES (?, ?, ?, SYSDATE)");
				ps.setString(1, accountCode);
				ps.setLong(2, changeId);
				ps.setBigDecimal(3, amount.negate());
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("UPDATE T_CUST_DEPOSIT SET INTEREST_CAPITAL = INTEREST_CAPITAL - ? "
						+ "WHERE ITEM_ID = ? AND ACCOUNT_CODE = ?");
				ps.setBigDecimal(1, amount);
				ps.setLong(2, itemId);
				ps.setString(3, accountCode);
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, "
						+ "ITEM_ID, ACCOUNT_CODE, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, "
						+ "BANK_ACCOUNT) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, ?, ?, '2', ?, ?, "
						+ "MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setLong(2, itemId);
				ps.setString(3, accountCode);
				ps.setInt(4, DRAW_FEE_TYPE);
				ps.setBigDecimal(5, amount);
				ps.setLong(6, policyId);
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
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @param accountCode 账户
	 * @return true when the account holds less than nothing after the draws: more was drawn than
	 *         it held
	 * @throws GenericException
	 */
	public boolean checkUniversalPrem(long policyId, long changeId, String itemId, String accountCode)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT COUNT(*) FROM T_CUST_DEPOSIT WHERE POLICY_ID = ? "
					+ "AND ITEM_ID = ? AND ACCOUNT_CODE = ? AND INTEREST_CAPITAL < 0");
			ps.setLong(1, policyId);
			ps.setLong(2, Long.parseLong(itemId));
			ps.setString(3, accountCode);
			rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
