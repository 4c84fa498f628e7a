/*
 * Stand-in for the surrender engine of the larger system's policy service module (its surrender
 * value rules are not part of this project): the products are cancelled through the project's
 * CancelContractDAO and the surrender amount is the products' surrender values as the database
 * gives them (PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL) at the change's validate time,
 * paid out by the change (its fee log, fee type 40).
 */
package com.ralvafen.life.ps.alter.normalcancel;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.alter.contract.cancel.CancelContractDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 退保.
 */
public class NormalCancelBean {
	/** Fee type of the surrender value paid out. */
	private static final int SURRENDER_FEE_TYPE = 40;

	private long changeId;

	/**
	 * @param changeId 变更ID
	 */
	public NormalCancelBean(long changeId) {
		this.changeId = changeId;
	}

	/**
	 * Records the products to surrender under the change, with the policy as it is before it.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param itemIds 险种ID
	 * @param isGroupPolicy group policies are surrendered the same way here
	 * @throws GenericException
	 */
	public void cancelProduct(long changeId, long policyId, long[] itemIds, boolean isGroupPolicy)
			throws GenericException {
		String[] items = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			items[i] = String.valueOf(itemIds[i]);
		}
		CancelContractDAO dao = new CancelContractDAO();
		dao.cancelContract(changeId, items);
		dao.createContractLog(changeId);
	}

	/**
	 * Terminates the products recorded under the change (and the policy when none stays in
	 * force) and logs their surrender values as payouts of the change.
	 * @param policyId 保单ID
	 * @return 退保金额: the surrender values of the products
	 * @throws GenericException
	 */
	public double confirmCancel(long policyId) throws GenericException {
		double amount;
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(SUM(PKG_LIFE_PS_PUBLIC_PROD_HELP."
					+ "F_GET_PRODUCT_SURR_VAL(L.ITEM_ID, C.VALIDATE_TIME)), 0) FROM "
					+ "T_CONTRACT_PRODUCT_LOG L, T_POLICY_CHANGE C WHERE L.CHANGE_ID = ? AND "
					+ "L.OLD_NEW = '2' AND C.CHANGE_ID = L.CHANGE_ID");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			rs.next();
			amount = rs.getDouble(1);
			ps.close();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID,"
					+ " POLICY_ID, ITEM_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE,"
					+ " BANK_ACCOUNT) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, C.CHANGE_ID, M.POLICY_ID, L.ITEM_ID,"
					+ " '2', ?, PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(L.ITEM_ID, C.VALIDATE_TIME),"
					+ " M.MONEY_ID, M.PAY_MODE, M.BANK_CODE, M.BANK_ACCOUNT FROM T_CONTRACT_PRODUCT_LOG L,"
					+ " T_POLICY_CHANGE C, T_CONTRACT_MASTER M WHERE L.CHANGE_ID = ? AND L.OLD_NEW = '2'"
					+ " AND C.CHANGE_ID = L.CHANGE_ID AND M.POLICY_ID = C.POLICY_ID"
					+ " AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(L.ITEM_ID, C.VALIDATE_TIME) > 0");
			ps.setInt(1, SURRENDER_FEE_TYPE);
			ps.setLong(2, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		new CancelContractDAO().confirmContractCanceled(changeId, policyId);
		return amount;
	}
}
