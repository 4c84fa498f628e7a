/*
 * Stands in for the policy-loan agreement service (保单贷款协议) of the larger system's policy
 * service module (a plain stand-in). An applicant, named by real name, certificate, gender and
 * birthday (yyyy-MM-dd), signs an agreement for a policy of theirs, changes it for another code or
 * cancels it: each adds a row to T_POLICY_LOAN_AGREEMENT (PolicyLoanAgreementDao) that carries the
 * external system and unique code of the request, and a rollback of that request deletes its row.
 * Other request fields are not kept. Every answer holds error_code ("0", else the code of the
 * refusal) and error_desc.
 */
package com.ralvafen.life.ps.pspolicyloanagreement;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 保单贷款协议.
 */
public class PolicyLoanAgreementImpl {
	/** Condition on the policy M: the applicant is the customer the five bound values name. */
	private static final String APPLICANT = " AND M.APPLICANT_ID IN (SELECT C.CUSTOMER_ID FROM T_CUSTOMER C"
			+ " WHERE C.REAL_NAME = ? AND C.CERTI_TYPE = ? AND C.CERTI_CODE = ? AND C.GENDER = ?"
			+ " AND C.BIRTHDAY = TO_DATE(?, 'YYYY-MM-DD'))";
	/** Agreements in force of the policies M of the applicant. */
	private static final String AGREEMENTS = "SELECT A.AGREEMENT_CODE, M.POLICY_CODE, A.APPLY_DATE, A.POLICY_ID"
			+ " FROM T_POLICY_LOAN_AGREEMENT A, T_CONTRACT_MASTER M WHERE M.POLICY_ID = A.POLICY_ID AND"
			+ PolicyLoanAgreementDao.IN_FORCE + APPLICANT;

	/**
	 * @return is_signed: "Y" when the applicant has an agreement in force, else "N"
	 */
	public HashMap checkApplicantHasSigned(String realName, int certiType, String certiCode, String gender,
			String birthday) {
		HashMap result = new HashMap();
		try {
			List agreements = rows(AGREEMENTS, realName, certiType, certiCode, gender, birthday);
			result.put("is_signed", agreements.isEmpty() ? "N" : "Y");
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * @return policy_list: the applicant's policies in force that can lend (a product permits
	 *         loans) and have no agreement in force, each as {policy_code}
	 */
	public HashMap canSignPolicyList(String realName, int certiType, String certiCode, String gender,
			String birthday) {
		HashMap result = new HashMap();
		try {
			List policies = new ArrayList();
			List found = rows("SELECT M.POLICY_CODE FROM T_CONTRACT_MASTER M WHERE M.LIABILITY_STATE = 1"
					+ " AND EXISTS (SELECT 1 FROM T_CONTRACT_PRODUCT P, T_PRODUCT_LIFE L WHERE P.POLICY_ID = M.POLICY_ID"
					+ " AND L.PRODUCT_ID = P.PRODUCT_ID AND L.LOAN_PERMIT = 'Y') AND NOT EXISTS (SELECT 1"
					+ " FROM T_POLICY_LOAN_AGREEMENT A WHERE A.POLICY_ID = M.POLICY_ID AND"
					+ PolicyLoanAgreementDao.IN_FORCE + ")" + APPLICANT, realName, certiType, certiCode, gender,
					birthday);
			for (int i = 0; i < found.size(); i++) {
				HashMap policy = new HashMap();
				policy.put("policy_code", ((Object[]) found.get(i))[0]);
				policies.add(policy);
			}
			result.put("policy_list", policies);
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * Signs the agreement for the applicant's policy, which must have none in force.
	 * @return agreement_code
	 */
	public HashMap policyLoanAgreementSign(String agreementCode, String policyCode, int source, int exoSystem,
			String exoUniqueCode, String bankOutletsCode, String terminalCode, String terminalAddr, Date applyDate,
			String applyType, String applicantName, int certType, String certCode, String gender, String birthday,
			String serviceType, String organId, String causeId, long optId) {
		HashMap result = new HashMap();
		try {
			List policy = rows("SELECT M.POLICY_ID FROM T_CONTRACT_MASTER M WHERE M.POLICY_CODE = ?" + APPLICANT,
					policyCode, applicantName, certType, certCode, gender, birthday);
			if (policy.isEmpty()) {
				throw new AppException(1000043L, "保单不存在或投保人不符");
			}
			if (new PolicyLoanAgreementDao().getPolicyLoanAgreementCode(policyCode) != null) {
				throw new AppException(1000043L, "保单已签署贷款协议");
			}
			add(agreementCode, ((Object[]) policy.get(0))[0], "1", applyDate, exoSystem, exoUniqueCode);
			result.put("agreement_code", agreementCode);
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * Puts the new agreement code in place of the applicant's old one.
	 * @return agreement_code, the new code
	 */
	public HashMap policyLoanAgreementChg(String oldAgreementCode, String newAgreementCode, int source,
			int exoSystem, String exoUniqueCode, String bankOutletsCode, String terminalCode, String terminalAddr,
			Date applyDate, String applyType, String applicantName, int certType, String certCode, String gender,
			String birthday, String serviceType, String organId, String causeId, long optId) {
		HashMap result = new HashMap();
		try {
			Object policyId = policyOf(oldAgreementCode, applicantName, certType, certCode, gender, birthday);
			add(newAgreementCode, policyId, "1", applyDate, exoSystem, exoUniqueCode);
			result.put("agreement_code", newAgreementCode);
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * Ends the applicant's agreement.
	 * @return agreement_code
	 */
	public HashMap policyLoanAgreementCancel(String agreementCode, int source, int exoSystem,
			String exoUniqueCode, String bankOutletsCode, String terminalCode, String terminalAddr, Date applyDate,
			String applyType, String applicantName, int certType, String certCode, String gender, String birthday,
			String serviceType, String organId, String causeId, long optId) {
		HashMap result = new HashMap();
		try {
			Object policyId = policyOf(agreementCode, applicantName, certType, certCode, gender, birthday);
			add(agreementCode, policyId, "0", applyDate, exoSystem, exoUniqueCode);
			result.put("agreement_code", agreementCode);
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * Undoes the sign, change or cancel the external system sent with the unique code.
	 * @param changeId not used
	 */
	public HashMap doAgreeementRollBack(int exoSystem, String exoUniqueCode, Long changeId) {
		HashMap result = new HashMap();
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"DELETE FROM T_POLICY_LOAN_AGREEMENT WHERE EXO_SYSTEM = ? AND EXO_UNIQUE_CODE = ?");
			ps.setInt(1, exoSystem);
			ps.setString(2, exoUniqueCode);
			if (ps.executeUpdate() == 0) {
				throw new AppException(1000043L, "没有该外部系统交易的协议");
			}
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @param agreementCode null or empty for all of them
	 * @return agreement_list: the applicant's agreements in force, each as {agreement_code,
	 *         policy_code, apply_date (yyyy-MM-dd)}
	 */
	public HashMap policyLoanAgreementQuery(String agreementCode, String realName, int certiType,
			String certiCode, String gender, String birthday) {
		HashMap result = new HashMap();
		try {
			List agreements = new ArrayList();
			List found = rows(AGREEMENTS, realName, certiType, certiCode, gender, birthday);
			for (int i = 0; i < found.size(); i++) {
				Object[] row = (Object[]) found.get(i);
				if (agreementCode == null || "".equals(agreementCode) || agreementCode.equals(row[0])) {
					HashMap agreement = new HashMap();
					agreement.put("agreement_code", row[0]);
					agreement.put("policy_code", row[1]);
					agreement.put("apply_date", Tools.Date2String((Date) row[2]));
					agreements.add(agreement);
				}
			}
			result.put("agreement_list", agreements);
			return answer(result, null);
		} catch (Exception e) {
			return answer(result, e);
		}
	}

	/**
	 * @return the policy of the applicant's agreement in force with the code
	 * @throws AppException when the applicant has none
	 */
	private Object policyOf(String agreementCode, String realName, int certType, String certCode, String gender,
			String birthday) throws GenericException {
		List found = rows(AGREEMENTS + " AND A.AGREEMENT_CODE = ?", realName, certType, certCode, gender, birthday,
				agreementCode);
		if (found.isEmpty()) {
			throw new AppException(1000043L, "协议不存在或投保人不符");
		}
		return ((Object[]) found.get(0))[3];
	}

	/**
	 * Adds the agreement row of a request, after checking that no other policy holds the code in
	 * force.
	 * @param status "1" in force, "0" ended
	 */
	private void add(String agreementCode, Object policyId, String status, Date applyDate, int exoSystem,
			String exoUniqueCode) throws GenericException {
		if (agreementCode == null || "".equals(agreementCode)) {
			throw new AppException(1000043L, "协议号不能为空");
		}
		if (!rows("SELECT 1 FROM T_POLICY_LOAN_AGREEMENT A WHERE A.AGREEMENT_CODE = ? AND A.POLICY_ID <> ? AND"
				+ PolicyLoanAgreementDao.IN_FORCE, agreementCode, policyId).isEmpty()) {
			throw new AppException(1000043L, "协议号已被其他保单使用");
		}
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_LOAN_AGREEMENT (AGREEMENT_ID,"
					+ " AGREEMENT_CODE, POLICY_ID, STATUS, APPLY_DATE, EXO_SYSTEM, EXO_UNIQUE_CODE)"
					+ " VALUES (S_POLICY_LOAN_AGREEMENT__AGREEMENT_ID.NEXTVAL, ?, ?, ?, ?, ?, ?)");
			ps.setString(1, agreementCode);
			ps.setObject(2, policyId);
			ps.setString(3, status);
			ps.setTimestamp(4, applyDate == null ? null : new java.sql.Timestamp(applyDate.getTime()));
			ps.setInt(5, exoSystem);
			ps.setString(6, exoUniqueCode);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * @return the rows of the query, each an Object[] of its columns
	 */
	private List rows(String sql, Object... params) throws GenericException {
		List rows = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return rows;
	}

	/**
	 * @param e the failure, null on success
	 * @return the result with error_code and error_desc
	 */
	private HashMap answer(HashMap result, Exception e) {
		GenericException failure = e == null ? null : ExceptionFactory.parse(e);
		result.put("error_code", failure == null ? "0" : String.valueOf(failure.getErrorCode()));
		result.put("error_desc", failure == null ? "" : failure.getErrorDescription("211"));
		return result;
	}
}
