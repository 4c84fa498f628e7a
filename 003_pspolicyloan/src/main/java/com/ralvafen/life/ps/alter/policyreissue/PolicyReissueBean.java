package com.ralvafen.life.ps.alter.policyreissue;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * 补发保单: the policy is printed once more (POLICY_PRINT counts the prints) at the cost fee
 * (工本费), a receivable of fee type 5 in the change's fee log. The count and the fee are logged in
 * T_CONTRACT_LOG before ('1') and after ('2') the change.
 */
public class PolicyReissueBean {
	/** Fee type of the cost fee. */
	private static final int COST_FEE_TYPE = 5;

	/**
	 * Records the reissue of the policy under the change.
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @param reissueType kind of reissue, -2 from the internet channel; the record needs it not
	 * @param costFee 工本费
	 * @param option1 reissue option the internet channel fixes ("N"); the record needs it not
	 * @param option2 the same ("")
	 * @param option3 the same ("")
	 * @param option4 the same ("N")
	 * @throws GenericException
	 */
	public void policyReissueDisposal(long policyId, long changeId, long reissueType, double costFee,
			String option1, String option2, String option3, String option4) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "POLICY_PRINT, COST_FEE) SELECT ?, POLICY_ID, ?, NVL(POLICY_PRINT, 0) + ?, ? "
					+ "FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setString(2, "1");
			ps.setInt(3, 0);
			ps.setNull(4, Types.NUMERIC);
			ps.setLong(5, policyId);
			ps.addBatch();
			ps.setString(2, "2");
			ps.setInt(3, 1);
			ps.setDouble(4, costFee);
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_MASTER SET POLICY_PRINT = NVL(POLICY_PRINT, 0) + 1 "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, "
					+ "OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT) "
					+ "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, '2', ?, ?, MONEY_ID, PAY_MODE, "
					+ "BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setInt(2, COST_FEE_TYPE);
			ps.setDouble(3, costFee);
			ps.setLong(4, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
