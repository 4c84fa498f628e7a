package com.ralvafen.life.ps.wizard.cifrule;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * CIF (客户信息) 规则.
 */
public class CIFRuleBean {

	/**
	 * When a change takes effect, the applicant and the insured of its policy must be on the
	 * customer information file: their customer rows hold a CIF number (PARTY_NO).
	 * @param changeId 变更ID
	 * @param empId the employee, not needed by the rule
	 * @throws GenericException AppException 1000043 naming a customer without CIF number
	 */
	public void CIFCheckForCSValidate(long changeId, long empId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT MIN(C.CUSTOMER_ID) FROM T_POLICY_CHANGE P,"
					+ " T_CONTRACT_MASTER M, T_CUSTOMER C WHERE P.CHANGE_ID = ? AND M.POLICY_ID = P.POLICY_ID"
					+ "   AND (C.CUSTOMER_ID = M.APPLICANT_ID OR C.CUSTOMER_ID IN"
					+ "        (SELECT I.INSURED_ID FROM T_INSURED_FIRST I WHERE I.POLICY_ID = M.POLICY_ID))"
					+ "   AND C.PARTY_NO IS NULL");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			rs.next();
			if (rs.getString(1) != null) {
				throw new AppException(1000043L, "客户CIF号不能为空:" + rs.getString(1));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
