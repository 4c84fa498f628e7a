package com.ralvafen.life.ps.alter.contract.cancel;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * 撤销险种: products of a policy terminated (liability state 3) under a change. The products are
 * logged in T_CONTRACT_PRODUCT_LOG and the policy in T_CONTRACT_LOG, before ('1') and after
 * ('2') the change.
 */
public class CancelContractDAO {

	/**
	 * Records the products to cancel under the change; items not of the change's policy are
	 * passed over.
	 * @param changeId 变更ID
	 * @param itemIds 险种ID
	 * @throws GenericException
	 */
	public void cancelContract(long changeId, String[] itemIds) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_CONTRACT_PRODUCT_LOG "
					+ "(CHANGE_ID, OLD_NEW, ITEM_ID, POLICY_ID, LIABILITY_STATE) "
					+ "SELECT ?, ?, ITEM_ID, POLICY_ID, NVL(?, LIABILITY_STATE) "
					+ "FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ? AND POLICY_ID = "
					+ "(SELECT C.POLICY_ID FROM T_POLICY_CHANGE C WHERE C.CHANGE_ID = ?)");
			for (int i = 0; i < itemIds.length; i++) {
				ps.setLong(1, changeId);
				ps.setString(2, "1");
				ps.setNull(3, Types.NUMERIC);
				ps.setLong(4, Long.parseLong(itemIds[i]));
				ps.setLong(5, changeId);
				ps.addBatch();
				ps.setString(2, "2");
				ps.setInt(3, 3);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Logs the policy of the change as it is before the change.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void createContractLog(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, "
					+ "POLICY_ID, OLD_NEW, LIABILITY_STATE, BALANCE_PREM) SELECT C.CHANGE_ID, "
					+ "M.POLICY_ID, '1', M.LIABILITY_STATE, M.BALANCE_PREM FROM T_POLICY_CHANGE C, "
					+ "T_CONTRACT_MASTER M WHERE C.CHANGE_ID = ? AND M.POLICY_ID = C.POLICY_ID");
			ps.setLong(1, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Terminates the products recorded under the change, and the policy too when none of its
	 * products stays in force.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @throws GenericException
	 */
	public void confirmContractCanceled(long changeId, long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_PRODUCT SET LIABILITY_STATE = 3 "
					+ "WHERE POLICY_ID = ? AND ITEM_ID IN (SELECT ITEM_ID FROM T_CONTRACT_PRODUCT_LOG "
					+ "WHERE CHANGE_ID = ? AND OLD_NEW = '2')");
			ps.setLong(1, policyId);
			ps.setLong(2, changeId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "LIABILITY_STATE, BALANCE_PREM) SELECT ?, POLICY_ID, '2', CASE WHEN EXISTS "
					+ "(SELECT 1 FROM T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = M.POLICY_ID AND "
					+ "P.LIABILITY_STATE <> 3) THEN LIABILITY_STATE ELSE 3 END, BALANCE_PREM "
					+ "FROM T_CONTRACT_MASTER M WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_MASTER M SET LIABILITY_STATE = (SELECT "
					+ "L.LIABILITY_STATE FROM T_CONTRACT_LOG L WHERE L.CHANGE_ID = ? AND L.OLD_NEW = '2' "
					+ "AND L.POLICY_ID = M.POLICY_ID) WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
