/*
 * Stands in for the liability calculation engine of the larger system's policy service module
 * (a plain stand-in): what each item of a policy is worth on a date when it is surrendered. Its
 * surrender value (PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL) is what the surrender pays
 * for the product; the cash bonus it keeps on deposit (PKG_LIFE_INTERNET.F_GET_ITEM_BONUS, deposit
 * type 10), the survival benefits due and not paid (T_PAY_DUE, liabilities 301 and 315) and its
 * reduced paid-up sum assured (PKG_LIFE_PS_CALC_CI.P_REDUCE_PAIDUP) come with it, and its policy
 * loans owe their capital and interest (PKG_LIFE_PS_PUB_LOAN). The stand-in keeps no reversionary
 * or terminal bonus and no premium in arrears per item: those figures are 0.
 */
package com.ralvafen.life.ps.calculate;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.alter.loan.PolicyLoanDAO;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryDao;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 保全计算.
 */
public class PSCalculateBean {
	/**
	 * @param empId the operator, passed to P_REDUCE_PAIDUP
	 * @return one HashMap per item of the policy
	 */
	public List liabAlterCalc(BigDecimal policyId, Date date, long empId) throws GenericException {
		List list = new ArrayList();
		Timestamp time = new Timestamp(date.getTime());
		java.sql.Date day = new java.sql.Date(date.getTime());
		PolicyLoanQueryDao dao = new PolicyLoanQueryDao();
		PolicyLoanDAO loanDao = new PolicyLoanDAO();
		DBean db = new DBean();
		PreparedStatement ps = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("SELECT P.ITEM_ID, P.PRODUCT_NUM, P.PRODUCT_ID,"
					+ " PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(P.ITEM_ID, ?) SURR_VALUE,"
					+ " PKG_LIFE_INTERNET.F_GET_ITEM_BONUS(P.POLICY_ID, P.ITEM_ID, 10) BONUS_BALANCE,"
					+ " (SELECT NVL(SUM(D.FEE_AMOUNT), 0) FROM T_PAY_DUE D WHERE D.ITEM_ID = P.ITEM_ID"
					+ " AND D.LIAB_ID IN (301, 315) AND D.FEE_STATUS = 0 AND D.PAY_DUE_DATE <= ?) SURVIVAL_VALUE,"
					+ " CASE WHEN P.INSURED_1 = M.APPLICANT_ID THEN 1 ELSE 0 END SAME_APPLICANT_INSURED,"
					+ " (SELECT S.STATUS_NAME FROM T_LIABILITY_STATUS S WHERE S.STATUS_ID = P.LIABILITY_STATE) STATUS_NAME"
					+ " FROM T_CONTRACT_PRODUCT P, T_CONTRACT_MASTER M"
					+ " WHERE P.POLICY_ID = ? AND M.POLICY_ID = P.POLICY_ID ORDER BY P.ITEM_ID");
			ps.setTimestamp(1, time);
			ps.setTimestamp(2, time);
			ps.setBigDecimal(3, policyId);
			rs = ps.executeQuery();
			cs = conn.prepareCall("{call PKG_LIFE_PS_CALC_CI.P_REDUCE_PAIDUP(?,?,?,?)}");
			while (rs.next()) {
				long itemId = rs.getLong("ITEM_ID");
				BigDecimal surrValue = rs.getBigDecimal("SURR_VALUE");
				BigDecimal policyLoan = (BigDecimal) dao.getProductCaptialIntsInfo(itemId, time).get("capandinst");
				BigDecimal normalLoan = new BigDecimal(0);
				for (Iterator it = dao.getAccountInfo(itemId).iterator(); it.hasNext();) {
					long accountId = Long.parseLong((String) ((Map) it.next()).get("account_id"));
					normalLoan = normalLoan.add((BigDecimal) dao.getAccountCaptialIntsInfo(accountId, null, day).get(
							"return_capital_interest"));
				}
				cs.setLong(1, itemId);
				cs.setDate(2, day);
				cs.setLong(3, empId);
				cs.registerOutParameter(4, Types.NUMERIC);
				cs.execute();
				HashMap map = new HashMap();
				map.put("item_id", rs.getBigDecimal("ITEM_ID"));
				map.put("product_num", rs.getString("PRODUCT_NUM"));
				map.put("product_id", rs.getBigDecimal("PRODUCT_ID"));
				map.put("surr_value", surrValue);
				map.put("cancel_product", surrValue);
				map.put("bonus_balance", rs.getBigDecimal("BONUS_BALANCE"));
				map.put("cancel_survival_value", rs.getBigDecimal("SURVIVAL_VALUE"));
				map.put("reduce_paidup", cs.getBigDecimal(4) == null ? new BigDecimal(0) : cs.getBigDecimal(4));
				map.put("policy_loan", policyLoan);
				map.put("normal_loan", normalLoan);
				map.put("grade_loan", policyLoan.subtract(normalLoan));
				map.put("prod_normal_loan", loanDao.getNowLoanProdAllowed(null, Long.valueOf(itemId), day, 1L));
				map.put("prod_highgrade_loan", loanDao.getNowLoanProdAllowed(null, Long.valueOf(itemId), day, 1L,
						PolicyLoanDAO.HIGHER_GRADE));
				map.put("rb_bonus_balance", new BigDecimal(0));
				map.put("terminal_bonus_balance", new BigDecimal(0));
				map.put("lack_prem_and_interest", new BigDecimal(0));
				map.put("same_applicant_insured", Integer.valueOf(rs.getInt("SAME_APPLICANT_INSURED")));
				map.put("lia_state_name", rs.getString("STATUS_NAME"));
				list.add(map);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, cs, null);
			Tools.clear(rs, ps, db);
		}
		return list;
	}
}
