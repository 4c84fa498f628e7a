package com.ralvafen.life.ps.alter.payingwarrant;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.common.framework.PSEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 给付授权变更: how the benefits of the policy's pay plans are drawn (T_PAY_AUTH: AUTH_DRAW 1
 * cash, 2 transfer to the bank account), logged before ('1') and after ('2') the change in
 * T_PAY_AUTH_LOG. The request's attributes hold policy_id, change_id, AUTH_DRAW, BANK_CODE,
 * BANK_ACCOUNT and ACCO_OWNER_NAME.
 */
public class PayingWarrantDisposal {
	private PSEvent event;

	/**
	 * @param event the request and its operator
	 */
	public PayingWarrantDisposal(PSEvent event) {
		this.event = event;
	}

	/**
	 * The authorisations the change starts from: the policy's current ones, logged as '1'.
	 * @throws GenericException
	 */
	public void DisposalShowMainPage() throws GenericException {
		storeAuthLog(getId("change_id"), getId("policy_id"), "1");
	}

	/**
	 * Authorises every pay plan of the policy the request's way, logged as '2'.
	 * @throws GenericException
	 */
	public void disposeConfirmAlter() throws GenericException {
		long policyId = getId("policy_id");
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_PAY_AUTH (PLAN_ID) SELECT PLAN_ID FROM T_PAY_PLAN P "
					+ "WHERE POLICY_ID = ? AND NOT EXISTS (SELECT 1 FROM T_PAY_AUTH A WHERE A.PLAN_ID = "
					+ "P.PLAN_ID)");
			ps.setLong(1, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_PAY_AUTH SET AUTH_DRAW = ?, BANK_CODE = ?, "
					+ "BANK_ACCOUNT = ?, ASSIGNEE_NAME = ? WHERE PLAN_ID IN (SELECT PLAN_ID FROM "
					+ "T_PAY_PLAN WHERE POLICY_ID = ?)");
			ps.setLong(1, Long.parseLong(getText("AUTH_DRAW")));
			ps.setString(2, getText("BANK_CODE"));
			ps.setString(3, getText("BANK_ACCOUNT"));
			ps.setString(4, getText("ACCO_OWNER_NAME"));
			ps.setLong(5, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
		storeAuthLog(getId("change_id"), policyId, "2");
	}

	/**
	 * Logs the authorisations of the policy's pay plans under the change.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param oldNew "1" before the change, "2" after it
	 * @throws GenericException
	 */
	public static void storeAuthLog(long changeId, long policyId, String oldNew)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_PAY_AUTH_LOG (CHANGE_ID, OLD_NEW, "
					+ "PLAN_ID, AUTH_DRAW, BANK_CODE, BANK_ACCOUNT, ASSIGNEE_NAME) SELECT ?, ?, P.PLAN_ID, "
					+ "A.AUTH_DRAW, A.BANK_CODE, A.BANK_ACCOUNT, A.ASSIGNEE_NAME FROM T_PAY_PLAN P "
					+ "LEFT JOIN T_PAY_AUTH A ON A.PLAN_ID = P.PLAN_ID WHERE P.POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setString(2, oldNew);
			ps.setLong(3, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	private long getId(String name) {
		return Long.parseLong(getText(name));
	}

	/**
	 * @return the request's attribute as text, null when it has none
	 */
	private String getText(String name) {
		return Tools.emptyStringToNull(Tools.toString(event.getRequest().getAttribute(name)));
	}
}
