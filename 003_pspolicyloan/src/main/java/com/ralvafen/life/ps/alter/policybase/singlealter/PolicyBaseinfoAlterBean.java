package com.ralvafen.life.ps.alter.policybase.singlealter;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.paymode.PayModeModel;
import com.ralvafen.life.ps.alter.payingwarrant.PayingWarrantDisposal;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 保单基本信息变更: the policy's mailing address, contact phones, pay mode and bank account. The
 * policy's values before ('1') and after ('2') the change are logged in T_CONTRACT_LOG, its
 * products' in T_CONTRACT_PRODUCT_LOG, and the bank account of the change in
 * T_BANK_ACCOUNT_LOG.
 */
public class PolicyBaseinfoAlterBean {
	/** The T_CONTRACT_MASTER columns the change alters. */
	private static final String COLUMNS = "ADDRESS_FEE, ZIP_LINK, LINK_TEL, LINK_CELLER, "
			+ "LITTLE_MOBILE, PAY_MODE, BANK_CODE, BANK_ACCOUNT";

	/**
	 * 校验变更为公积金缴费: the provident fund pays premiums in the local currency only.
	 * @param policyId 保单ID
	 * @param payMode the provident fund pay mode asked for
	 * @throws GenericException AppException 39297 for a policy in another currency
	 */
	public void checkChangeToCpf(long policyId, long payMode) throws GenericException {
		if (UnitsData.getContractMasterModel(policyId).getMoneyId().intValue() != 1) {
			throw new AppException(39297);
		}
	}

	/**
	 * @param policyId 保单ID
	 * @throws GenericException AppException 1000043 when the policy has a loan
	 */
	public void checkIfHaveLoan(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"SELECT PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(?) FROM DUAL");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			rs.next();
			if (rs.getInt(1) == 1) {
				throw new AppException(1000043L, "保单存在借款");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 万能账户抵缴保费: the universal accounts of the policy's products must cover the renewal
	 * premium of its products in force.
	 * @param policyId 保单ID
	 * @throws GenericException AppException 1000043 when they do not
	 */
	public void checkEnoughRenewAmount(long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NVL(SUM(PKG_LIFE_PS_OMNI_PART_SURR."
					+ "F_QUERY_UNIVERSAL_ACCOUNT(ITEM_ID)), 0) - NVL(SUM(CASE WHEN LIABILITY_STATE = 1 "
					+ "THEN PERIOD_PREM END), 0) FROM T_CONTRACT_PRODUCT WHERE POLICY_ID = ?");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			rs.next();
			if (rs.getBigDecimal(1).signum() < 0) {
				throw new AppException(1000043L, "万能账户余额不足以抵缴续期保费");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * 清除以前的数据: deletes what an earlier save of the change logged for the policy, its
	 * products and their draws.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @throws GenericException
	 */
	public void clearLog(long changeId, long policyId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("DELETE FROM T_CONTRACT_LOG WHERE CHANGE_ID = ? AND POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("DELETE FROM T_CONTRACT_PRODUCT_LOG WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("DELETE FROM T_PAY_AUTH_LOG WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * 更新银行信息日志: the bank account of the change, replacing one saved before.
	 * @param changeId 变更ID
	 * @param accountStatus 账户状态
	 * @throws GenericException
	 */
	public void updateBankInfoLog(long changeId, String bankCode, String bankAccount,
			String accountType, String organId, String accountOwner, String province, String city,
			String bankName, BigDecimal certiType, String certiCode, int accountStatus)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("DELETE FROM T_BANK_ACCOUNT_LOG WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_BANK_ACCOUNT_LOG (CHANGE_ID, BANK_CODE, "
					+ "BANK_ACCOUNT, ACCOUNT_TYPE, ORGAN_ID, ACCO_NAME, PROVINCE_CODE, CITY_CODE, BANK_NAME, "
					+ "CERTI_TYPE, CERTI_CODE, ACCOUNT_STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			ps.setLong(1, changeId);
			ps.setString(2, bankCode);
			ps.setString(3, bankAccount);
			ps.setString(4, accountType);
			ps.setString(5, organId);
			ps.setString(6, accountOwner);
			ps.setString(7, province);
			ps.setString(8, city);
			ps.setString(9, bankName);
			ps.setBigDecimal(10, certiType);
			ps.setString(11, certiCode);
			ps.setInt(12, accountStatus);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Logs the policy's base information before and after the change and gives the policy the
	 * new one.
	 * @param data the change
	 * @param accountDeduct 是否万能账户抵缴保费
	 * @param deductTimeType 万能账户抵缴时间
	 * @throws GenericException
	 */
	public void storePolicyBaseinfoToLog(PolicyBaseinfoAlterModel data, String accountDeduct,
			String deductTimeType) throws GenericException {
		PolicyBaseinfoAlterEvent event = data.getEvent();
		// In the order of COLUMNS, then the deduction; the pay mode, a number, is set apart.
		String[] values = { event.getAddressFee(), event.getZipLink(), event.getLinkTel(),
				event.getLinkCeller(), event.getLittleMobile(), null, event.getBankCode(),
				event.getBankAccount(), accountDeduct, deductTimeType };
		long policyId = data.getContractMasterModel().getPolicyId();
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			// A null value keeps the policy's, so the row of '1' has the values before the change.
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ COLUMNS + ", ACCOUNT_DEDUCT, DEDUCT_TIME_TYPE) SELECT ?, M.POLICY_ID, ?, NVL(?, M."
					+ COLUMNS.replace(", ", "), NVL(?, M.") + "), NVL(?, A.ACCOUNT_DEDUCT), "
					+ "NVL(?, A.DEDUCT_TIME_TYPE) FROM T_CONTRACT_MASTER M LEFT JOIN "
					+ "T_CONTRACT_MASTER_ATTACH A ON A.POLICY_ID = M.POLICY_ID WHERE M.POLICY_ID = ?");
			ps.setLong(1, data.getChangeID());
			ps.setString(2, "1");
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 3, null);
			}
			ps.setLong(values.length + 3, policyId);
			ps.addBatch();
			ps.setString(2, "2");
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 3, values[i]);
			}
			ps.setBigDecimal(8, event.getPayMode());
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CONTRACT_MASTER SET (" + COLUMNS + ") = (SELECT "
					+ COLUMNS + " FROM T_CONTRACT_LOG WHERE CHANGE_ID = ? AND OLD_NEW = '2') "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, data.getChangeID());
			ps.setLong(2, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Gives the policy's attachment the universal-account deduction of the change (as
	 * storePolicyBaseinfoToLog logged it).
	 * @param data the change
	 * @throws GenericException
	 */
	public void storeContractMasterAttach(PolicyBaseinfoAlterModel data) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_CONTRACT_MASTER_ATTACH SET "
					+ "(ACCOUNT_DEDUCT, DEDUCT_TIME_TYPE) = (SELECT ACCOUNT_DEDUCT, DEDUCT_TIME_TYPE "
					+ "FROM T_CONTRACT_LOG WHERE CHANGE_ID = ? AND OLD_NEW = '2') WHERE POLICY_ID = ?");
			ps.setLong(1, data.getChangeID());
			ps.setLong(2, data.getContractMasterModel().getPolicyId());
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Logs the product before and after the change: after it, the product is paid the
	 * policy's new way (as storePolicyBaseinfoToLog logged it).
	 * @param changeId 变更ID
	 * @param itemId 险种ID
	 * @throws GenericException
	 */
	public void storeProductBaseinfoToLog(long changeId, long itemId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_CONTRACT_PRODUCT_LOG (CHANGE_ID, "
					+ "OLD_NEW, ITEM_ID, POLICY_ID, LIABILITY_STATE, PAY_MODE) SELECT L.CHANGE_ID, "
					+ "L.OLD_NEW, P.ITEM_ID, P.POLICY_ID, P.LIABILITY_STATE, DECODE(L.OLD_NEW, '1', "
					+ "P.PAY_MODE, L.PAY_MODE) FROM T_CONTRACT_PRODUCT P, T_CONTRACT_LOG L WHERE "
					+ "P.ITEM_ID = ? AND L.CHANGE_ID = ? AND L.POLICY_ID = P.POLICY_ID");
			ps.setLong(1, itemId);
			ps.setLong(2, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * 维护险种级别的缴费方式: the products logged by the change are paid its new way.
	 * @param data the change
	 * @throws GenericException
	 */
	public void setProductPaymode(PolicyBaseinfoAlterModel data) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_CONTRACT_PRODUCT P SET PAY_MODE = "
					+ "(SELECT L.PAY_MODE FROM T_CONTRACT_PRODUCT_LOG L WHERE L.CHANGE_ID = ? AND "
					+ "L.OLD_NEW = '2' AND L.ITEM_ID = P.ITEM_ID) WHERE P.ITEM_ID IN (SELECT ITEM_ID "
					+ "FROM T_CONTRACT_PRODUCT_LOG WHERE CHANGE_ID = ? AND OLD_NEW = '2')");
			ps.setLong(1, data.getChangeID());
			ps.setLong(2, data.getChangeID());
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * 缴费方式变化时保存领取信息: the benefits of the policy that were drawn the old pay mode's
	 * way (transfer for modes 3 and 41, else cash) are drawn the new one's way, to the policy's
	 * new bank account; their draws are logged before and after (PayingWarrantDisposal).
	 * @param oldPaymode the policy's pay mode before the change
	 * @param data the change
	 * @throws GenericException
	 */
	public void storeAssigneeInfo(PayModeModel oldPaymode, PolicyBaseinfoAlterModel data)
			throws GenericException {
		long policyId = data.getContractMasterModel().getPolicyId();
		PayingWarrantDisposal.storeAuthLog(data.getChangeID(), policyId, "1");
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_PAY_AUTH SET AUTH_DRAW = ?, "
					+ "(BANK_CODE, BANK_ACCOUNT) = (SELECT BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_LOG "
					+ "WHERE CHANGE_ID = ? AND OLD_NEW = '2') WHERE AUTH_DRAW = ? AND PLAN_ID IN "
					+ "(SELECT PLAN_ID FROM T_PAY_PLAN WHERE POLICY_ID = ?)");
			ps.setInt(1, getAuthDraw(data.getEvent().getPayMode().longValue()));
			ps.setLong(2, data.getChangeID());
			ps.setInt(3, getAuthDraw(oldPaymode.getModeId()));
			ps.setLong(4, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
		PayingWarrantDisposal.storeAuthLog(data.getChangeID(), policyId, "2");
	}

	/**
	 * @return the draw of a pay mode: 2 transfer for the transfer modes 3 and 41, else 1 cash
	 */
	private int getAuthDraw(long payMode) {
		return payMode == 3 || payMode == 41 ? 2 : 1;
	}
}
