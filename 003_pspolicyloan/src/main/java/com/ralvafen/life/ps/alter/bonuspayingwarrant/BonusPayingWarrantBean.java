package com.ralvafen.life.ps.alter.bonuspayingwarrant;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 红利给付授权: how a policy's bonus is paid (T_BONUS_AUTH). The authorisation is logged in
 * T_BONUS_AUTH_LOG before ('1') and after ('2') the change.
 */
public class BonusPayingWarrantBean {

	/**
	 * Gives the policy, and the policies that share its authorisation, the new authorisation. A
	 * bank account not known yet is registered (T_BANK_ACCOUNT) with its owner.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param authDraw 授权方式 ("2" 银行转账)
	 * @param bankCode 授权银行
	 * @param bankAccount 授权账号
	 * @param accountType 帐户类型
	 * @param accoName 账户所有人
	 * @param authCertiType 账户所有人证件类型
	 * @param authCertiCode 账户所有人证件号码
	 * @param issueBankName 开户行名称
	 * @param organId 账号所属机构
	 * @param samePolicyIds ids of the policies sharing the authorisation, or null
	 * @param empId 操作员
	 * @throws GenericException
	 */
	public void WarrantBonusAuth(long changeId, long policyId, String authDraw, String bankCode,
			String bankAccount, String accountType, String accoName, String authCertiType,
			String authCertiCode, String issueBankName, String organId, String[] samePolicyIds,
			long empId) throws GenericException {
		String[] policyIds = samePolicyIds == null ? new String[0] : samePolicyIds;
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			for (int i = -1; i < policyIds.length; i++) {
				long id = i < 0 ? policyId : Long.parseLong(policyIds[i]);
				ps = conn.prepareStatement("INSERT INTO T_BONUS_AUTH_LOG (CHANGE_ID, OLD_NEW, POLICY_ID, "
						+ "AUTH_DRAW, BANK_CODE, BANK_ACCOUNT) SELECT ?, '1', POLICY_ID, AUTH_DRAW, "
						+ "BANK_CODE, BANK_ACCOUNT FROM T_BONUS_AUTH WHERE POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setLong(2, id);
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("DELETE FROM T_BONUS_AUTH WHERE POLICY_ID = ?");
				ps.setLong(1, id);
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_BONUS_AUTH (POLICY_ID, AUTH_DRAW, BANK_CODE, "
						+ "BANK_ACCOUNT) VALUES (?, ?, ?, ?)");
				ps.setLong(1, id);
				ps.setString(2, authDraw);
				ps.setString(3, bankCode);
				ps.setString(4, bankAccount);
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_BONUS_AUTH_LOG (CHANGE_ID, OLD_NEW, POLICY_ID, "
						+ "AUTH_DRAW, BANK_CODE, BANK_ACCOUNT) SELECT ?, '2', POLICY_ID, AUTH_DRAW, "
						+ "BANK_CODE, BANK_ACCOUNT FROM T_BONUS_AUTH WHERE POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setLong(2, id);
				ps.executeUpdate();
				ps.close();
			}
			if (!StringUtils.isNullOrEmpty(bankCode) && !UnitsData.checkBankAccount(bankCode, bankAccount)) {
				ps = conn.prepareStatement("INSERT INTO T_BANK_ACCOUNT (BANK_CODE, BANK_ACCOUNT, "
						+ "ACCOUNT_TYPE, ACCO_NAME, CERTI_TYPE, CERTI_CODE, ORGAN_ID) VALUES (?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, bankCode);
				ps.setString(2, bankAccount);
				ps.setString(3, accountType);
				ps.setString(4, accoName);
				ps.setString(5, authCertiType);
				ps.setString(6, authCertiCode);
				ps.setString(7, organId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
