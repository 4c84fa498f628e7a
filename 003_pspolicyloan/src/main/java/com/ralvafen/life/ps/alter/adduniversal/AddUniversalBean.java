package com.ralvafen.life.ps.alter.adduniversal;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 增加万能险: the rules of adding a universal account to a policy.
 */
public class AddUniversalBean {
	/** Service 增加万能险. */
	private static final int ADD_UNIVERSAL = 467;

	/**
	 * @param policyId 保单ID
	 * @param productId 险种
	 * @return true when the policy's product of the type is withdrawn by a 撤销险种 change (service
	 *         109) that was not cancelled
	 * @throws GenericException
	 */
	public boolean isPrecontractWithdraw(long policyId, int productId) throws GenericException {
		return queryInt("SELECT COUNT(*) FROM T_CONTRACT_PRODUCT P, T_CONTRACT_PRODUCT_LOG L, "
				+ "T_POLICY_CHANGE C WHERE P.POLICY_ID = ? AND P.PRODUCT_ID = ? AND L.ITEM_ID = P.ITEM_ID "
				+ "AND L.OLD_NEW = '2' AND L.LIABILITY_STATE = 3 AND C.CHANGE_ID = L.CHANGE_ID "
				+ "AND C.SERVICE_ID = 109 AND C.CHANGE_STATUS NOT IN ('4', '6', '11')", policyId,
				Integer.valueOf(productId)) > 0;
	}

	/**
	 * @param policyId 保单ID
	 * @return how many more accounts the policy may add in its current policy year: the times
	 *         configured for its products (T_INTERNET_PDT_LIM_CFG) less the accounts added since the
	 *         year began; -1 when no times are configured
	 * @throws GenericException
	 */
	public int getRemainTimes(long policyId) throws GenericException {
		return queryInt("SELECT NVL(MIN(C.YEAR_TIMES) - (SELECT COUNT(*) FROM T_POLICY_CHANGE X, "
				+ "T_CONTRACT_MASTER M WHERE M.POLICY_ID = ? AND X.POLICY_ID = M.POLICY_ID "
				+ "AND X.SERVICE_ID = ? AND X.CHANGE_STATUS = '3' AND X.VALIDATE_TIME >= ADD_MONTHS("
				+ "M.VALIDATE_DATE, 12 * TRUNC(MONTHS_BETWEEN(SYSDATE, M.VALIDATE_DATE) / 12))), -1) "
				+ "FROM T_INTERNET_PDT_LIM_CFG C, T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = ? "
				+ "AND C.PRODUCT_ID = P.PRODUCT_ID", policyId, Integer.valueOf(ADD_UNIVERSAL), policyId);
	}

	/**
	 * @param policyId 保单ID
	 * @param defaultTimes the times when none are configured
	 * @return how many accounts the policy may add in a policy year
	 * @throws GenericException
	 */
	public int getStandardTimes(long policyId, int defaultTimes) throws GenericException {
		return queryInt("SELECT NVL(MIN(C.YEAR_TIMES), ?) FROM T_INTERNET_PDT_LIM_CFG C, "
				+ "T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = ? AND C.PRODUCT_ID = P.PRODUCT_ID",
				Integer.valueOf(defaultTimes), policyId);
	}

	/**
	 * @param policyId 保单ID
	 * @param date yyyy-MM-dd
	 * @param insuredId the insured of a product of the policy
	 * @return the insured's age in whole years on the date; null when no product of the policy
	 *         insures him
	 * @throws GenericException
	 */
	public String getApplicateAgebtPolicyId(long policyId, String date, long insuredId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT TRUNC(MONTHS_BETWEEN(TO_DATE(?, "
					+ "'yyyy-MM-dd'), C.BIRTHDAY) / 12) FROM T_CUSTOMER C WHERE C.CUSTOMER_ID = ? AND EXISTS "
					+ "(SELECT 1 FROM T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = ? AND P.INSURED_1 = C.CUSTOMER_ID)");
			ps.setString(1, date);
			ps.setLong(2, insuredId);
			ps.setLong(3, policyId);
			rs = ps.executeQuery();
			return rs.next() ? String.valueOf(rs.getInt(1)) : null;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * The account may be added from the policy's first anniversary on: the change must be
	 * applied for at least a year after the policy took effect.
	 * @param changeId 变更ID
	 * @throws GenericException when the change was applied for in the first policy year
	 */
	public void check3495Anniversary(long changeId) throws GenericException {
		if (queryInt("SELECT COUNT(*) FROM T_POLICY_CHANGE C, T_CONTRACT_MASTER M WHERE "
				+ "C.CHANGE_ID = ? AND M.POLICY_ID = C.POLICY_ID AND C.APPLY_TIME < "
				+ "ADD_MONTHS(M.VALIDATE_DATE, 12)", changeId) > 0) {
			throw new AppException(1000043L, "未满一个保单年度，不能新增万能账户");
		}
	}

	/**
	 * The whole number the query gives for the parameters.
	 */
	private int queryInt(String sql, Object... params) throws GenericException {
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
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
