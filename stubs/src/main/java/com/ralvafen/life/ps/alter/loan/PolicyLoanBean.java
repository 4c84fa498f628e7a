/*
 * Stands in for the loan checks and queries of the larger system's policy-loan module (a plain
 * stand-in; not the repo's ps.pspolicyloan.PolicyLoanBean): whether a policy's loans still fit
 * what it lends against after a change, and what its items lend, owe and at what rate, as
 * PolicyLoanDAO and PKG_LIFE_PS_PUB_LOAN / PKG_LIFE_PS_CALC_CI reckon them.
 */
package com.ralvafen.life.ps.alter.loan;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryDao;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保单贷款校验及查询.
 */
public class PolicyLoanBean {
	/**
	 * Refuses (37104) when the capital and interest the policy loans owe on the date pass the
	 * policy's loan limit.
	 * @param changeId the change, not used
	 * @param date the change's validate time, null (now) before it takes effect
	 */
	public static void checkAllowedAmount(long policyId, long changeId, Timestamp date) throws GenericException {
		Timestamp at = date == null ? Tools.getDBTime() : date;
		BigDecimal owed = PolicyLoanDAO.cents(PolicyLoanDAO.getPolicyCaptialInterest(policyId, at, 1L));
		BigDecimal limit = new PolicyLoanDAO().getLoanPolicyAllowed(Long.valueOf(policyId),
				new java.sql.Date(at.getTime()));
		if (owed.compareTo(limit) > 0) {
			throw new AppException(37104L, "保单贷款本息[" + owed + "]大于保单可贷额度[" + limit + "]");
		}
	}

	/**
	 * Refuses (37104) when the capital and interest the policy loans of an item owe on the date
	 * pass the item's surrender value.
	 * @param changeId the change, not used
	 * @param date the change's validate time, null (now) before it takes effect
	 */
	public static void checkAllowedProdAmount(long policyId, long changeId, Timestamp date)
			throws GenericException {
		Timestamp at = date == null ? Tools.getDBTime() : date;
		PolicyLoanQueryDao dao = new PolicyLoanQueryDao();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT ITEM_ID, PRODUCT_NUM,"
					+ " PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(ITEM_ID, ?) FROM T_CONTRACT_PRODUCT"
					+ " WHERE POLICY_ID = ?");
			ps.setTimestamp(1, at);
			ps.setLong(2, policyId);
			rs = ps.executeQuery();
			while (rs.next()) {
				BigDecimal owed = PolicyLoanDAO.cents(dao.getProductCaptialIntsInfo(rs.getLong(1), at).get(
						"capandinst"));
				if (owed.compareTo(rs.getBigDecimal(3)) > 0) {
					throw new AppException(37104L, "险种[" + rs.getString(2) + "]贷款本息[" + owed
							+ "]大于现金价值[" + rs.getBigDecimal(3) + "]");
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * @return the normal loans of the policy's items
	 */
	public List getLoanInfoByPol(String policyCode, Date calcDate) throws GenericException {
		return getLoanInfo(policyCode, null, calcDate, null);
	}

	/**
	 * @return the normal loan of the policy's item of the product
	 */
	public List getLoanInfoByItem(String policyCode, String internalId, Date calcDate) throws GenericException {
		return getLoanInfo(policyCode, internalId, calcDate, null);
	}

	/**
	 * @return the higher-grade loans of the policy's items
	 */
	public List getHigherGradeLoanInfoByPol(String policyCode, Date calcDate) throws GenericException {
		return getLoanInfo(policyCode, null, calcDate, PolicyLoanDAO.HIGHER_GRADE);
	}

	/**
	 * @return the higher-grade loan of the policy's item of the product
	 */
	public List getHigherGradeLoanInfoByItem(String policyCode, String internalId, Date calcDate)
			throws GenericException {
		return getLoanInfo(policyCode, internalId, calcDate, PolicyLoanDAO.HIGHER_GRADE);
	}

	/**
	 * The header map (RETURN_FLAG "0"), then per item of the policy (of the product when internalId
	 * is given): what it can lend now as a loan of the type, the capital and interest its loans owe
	 * on the date, the loan rate and the date the loan falls due.
	 */
	private List getLoanInfo(String policyCode, String internalId, Date calcDate, Long specialLoanType)
			throws GenericException {
		List list = new ArrayList();
		Map head = new HashMap();
		head.put("RETURN_FLAG", "0");
		head.put("RETURN_MESSAGE", "");
		head.put("CHANGE_ID", "");
		list.add(head);
		java.sql.Date date = new java.sql.Date(calcDate.getTime());
		PolicyLoanQueryDao dao = new PolicyLoanQueryDao();
		PolicyLoanDAO loanDao = new PolicyLoanDAO();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT P.ITEM_ID, L.INTERNAL_ID, M.MONEY_ID"
					+ " FROM T_CONTRACT_MASTER M, T_CONTRACT_PRODUCT P, T_PRODUCT_LIFE L"
					+ " WHERE M.POLICY_CODE = ? AND P.POLICY_ID = M.POLICY_ID AND L.PRODUCT_ID = P.PRODUCT_ID"
					+ (internalId == null ? "" : " AND L.INTERNAL_ID = ?") + " ORDER BY P.ITEM_ID");
			ps.setString(1, policyCode);
			if (internalId != null) {
				ps.setString(2, internalId);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				Long itemId = Long.valueOf(rs.getLong(1));
				Map owed = dao.getProductCaptialIntsInfo(itemId.longValue(), new Timestamp(date.getTime()));
				Map rate = dao.getLoanRateProd(itemId, null, date, rs.getLong(3), 1L, specialLoanType);
				Map map = new HashMap();
				map.put("POLICY_CODE", policyCode);
				map.put("INTERNAL_ID", rs.getString(2));
				map.put("LOAN_AMOUNT", Tools.toString(loanDao.getNowLoanProdAllowed(null, itemId, date, 1L,
						specialLoanType)));
				map.put("LOAN_CAPITAL", PolicyLoanDAO.cents(owed.get("capital")).toString());
				map.put("LOAN_INTEREST", PolicyLoanDAO.cents(owed.get("inst")).toString());
				map.put("LOAN_RATE", Tools.toString(rate.get("loanRate")));
				map.put("EXPIRY_DATE", Tools.Date2String(Tools.addMonth(
						new Timestamp(((Date) rate.get("settleTime")).getTime()), 6)));
				list.add(map);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return list;
	}
}
