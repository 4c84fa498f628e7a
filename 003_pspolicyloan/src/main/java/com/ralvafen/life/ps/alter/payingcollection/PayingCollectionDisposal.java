package com.ralvafen.life.ps.alter.payingcollection;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.common.framework.PSEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 生存金领取: pays out what the policy holds for the policyholder under the change. Each payment
 * is a payable of fee type 152 in the change's fee log.
 */
public class PayingCollectionDisposal {
	/** Fee type of the payments of 生存金领取. */
	private static final int PAY_FEE_TYPE = 152;

	/**
	 * @param event the request; the payments need nothing of it
	 */
	public PayingCollectionDisposal(PSEvent event) {
	}

	/**
	 * Pays out the policy's accounts of the deposit type (10 cash bonus, 12 premium-offset
	 * bonus): each account's balance is drawn (a negative entry of the change in
	 * T_CUST_DEPOSIT_LIST) and the amount becomes a payable of the change.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param depositType 账户类型
	 * @param empId 操作员
	 * @param amount 给付金额
	 * @throws GenericException
	 */
	public void doDisposeAmount(long changeId, long policyId, int depositType, long empId,
			double amount) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CUST_DEPOSIT_LIST (ACCOUNT_CODE, CHANGE_ID, "
					+ "DEPOSIT_AMOUNT, DEPOSIT_DATE) SELECT ACCOUNT_CODE, ?, -INTEREST_CAPITAL, SYSDATE "
					+ "FROM T_CUST_DEPOSIT WHERE POLICY_ID = ? AND DEPOSIT_TYPE = ? AND INTEREST_CAPITAL <> 0");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setInt(3, depositType);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CUST_DEPOSIT SET INTEREST_CAPITAL = 0 "
					+ "WHERE POLICY_ID = ? AND DEPOSIT_TYPE = ?");
			ps.setLong(1, policyId);
			ps.setInt(2, depositType);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
		storePayFee(changeId, policyId, amount);
	}

	/**
	 * Writes a payable of the change to the policyholder, paid the policy's way (pay mode and
	 * bank account of the policy) in the policy's currency.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param amount 给付金额
	 * @throws GenericException
	 */
	static void storePayFee(long changeId, long policyId, double amount) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, "
					+ "CHANGE_ID, POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, "
					+ "BANK_CODE, BANK_ACCOUNT) SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, '2', ?, "
					+ "?, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setInt(2, PAY_FEE_TYPE);
			ps.setDouble(3, amount);
			ps.setLong(4, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
