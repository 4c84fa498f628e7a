package com.ralvafen.life.ps.alter.policyloanagreement;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetServiceDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 保单贷款协议 (T_POLICY_LOAN_AGREEMENT). Signing, changing and cancelling an agreement each add
 * a row for the policy; its latest row is its current agreement, in force when STATUS is '1'.
 */
public class PolicyLoanAgreementDao {
	/** Condition on the row A of T_POLICY_LOAN_AGREEMENT: it is the agreement in force of its policy. */
	public static final String IN_FORCE = " A.STATUS = '1' AND A.AGREEMENT_ID = (SELECT MAX(B.AGREEMENT_ID)"
			+ " FROM T_POLICY_LOAN_AGREEMENT B WHERE B.POLICY_ID = A.POLICY_ID)";

	/**
	 * 根据保单号取保单ID
	 * @param policyCode
	 * @return the policy id, 0 for an unknown code
	 * @throws GenericException
	 */
	public static long getPolicyIdByPolicyCode(String policyCode) throws GenericException {
		return InternetServiceDao.getPolicyId(policyCode);
	}

	/**
	 * 获取借款协议号
	 * @param policyCode
	 * @return the code of the policy's agreement in force, null when it has none
	 * @throws GenericException
	 */
	public String getPolicyLoanAgreementCode(String policyCode) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String agreementCode = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT A.AGREEMENT_CODE"
					+ " FROM T_POLICY_LOAN_AGREEMENT A, T_CONTRACT_MASTER M"
					+ " WHERE M.POLICY_CODE = ? AND A.POLICY_ID = M.POLICY_ID AND" + IN_FORCE);
			ps.setString(1, policyCode);
			rs = ps.executeQuery();
			if (rs.next()) {
				agreementCode = rs.getString(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return agreementCode;
	}
}
