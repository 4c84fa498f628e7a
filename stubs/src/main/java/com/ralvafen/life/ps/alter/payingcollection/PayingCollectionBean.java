/*
 * Stand-in for the survival-benefit payment engine (生存金领取) of the larger system's policy
 * service module (its benefit and bonus rules are not part of this project): the amounts are the
 * policy's rows as they stand. Benefits due are the pending (FEE_STATUS 0) T_PAY_DUE rows by
 * liability: 301 survival, 302 annuity, 303 maturity, 315 special survival, 403 care.
 */
package com.ralvafen.life.ps.alter.payingcollection;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生存金领取.
 */
public class PayingCollectionBean {

	/**
	 * The benefits due on the policy by the date, by liability.
	 * @param policyId 保单ID
	 * @param date 计算日期
	 * @return "survival_interest" (301), "annuity_interest" (302), "pay_303_amount" (303),
	 *         "special_survival_interest" (315), "care_interest" (403), as text
	 * @throws GenericException
	 */
	public HashMap getCapitalAmount(long policyId, Timestamp date) throws GenericException {
		String[][] keys = { { "301", "survival_interest" }, { "302", "annuity_interest" },
				{ "303", "pay_303_amount" }, { "315", "special_survival_interest" },
				{ "403", "care_interest" } };
		List products = getProdCapitalAmount(policyId, date);
		HashMap amounts = new HashMap();
		for (int i = 0; i < keys.length; i++) {
			BigDecimal amount = BigDecimal.ZERO;
			for (Object row : products) {
				if (keys[i][0].equals(((Map) row).get("LIAB_ID"))) {
					amount = amount.add(new BigDecimal((String) ((Map) row).get("PAY_AMOUNT")));
				}
			}
			amounts.put(keys[i][1], amount.toPlainString());
		}
		return amounts;
	}

	/**
	 * The benefits due on the policy by the date, by product and liability.
	 * @param policyId 保单ID
	 * @param date 计算日期
	 * @return maps of ITEM_ID, PRODUCT_ID, LIAB_ID and PAY_AMOUNT, as text
	 * @throws GenericException
	 */
	public List getProdCapitalAmount(long policyId, Timestamp date) throws GenericException {
		List products = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT D.ITEM_ID, P.PRODUCT_ID, D.LIAB_ID, "
					+ "SUM(D.FEE_AMOUNT) PAY_AMOUNT FROM T_PAY_DUE D, T_CONTRACT_PRODUCT P "
					+ "WHERE D.POLICY_ID = ? AND D.FEE_STATUS = 0 AND D.PAY_DUE_DATE <= ? "
					+ "AND P.ITEM_ID = D.ITEM_ID GROUP BY D.ITEM_ID, P.PRODUCT_ID, D.LIAB_ID "
					+ "ORDER BY D.ITEM_ID, D.LIAB_ID");
			ps.setLong(1, policyId);
			ps.setTimestamp(2, date);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map product = new HashMap();
				product.put("ITEM_ID", rs.getString("ITEM_ID"));
				product.put("PRODUCT_ID", rs.getString("PRODUCT_ID"));
				product.put("LIAB_ID", rs.getString("LIAB_ID"));
				product.put("PAY_AMOUNT", rs.getBigDecimal("PAY_AMOUNT").toPlainString());
				products.add(product);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return products;
	}

	/**
	 * The maturity benefit (303) of the products that have reached their end date with no
	 * maturity benefit due yet: their amount insured.
	 * @param policyId 保单ID
	 * @return 满期金
	 * @throws GenericException
	 */
	public double getPayingAmount303(long policyId) throws GenericException {
		return querySum("SELECT NVL(SUM(P.AMOUNT), 0) FROM T_CONTRACT_PRODUCT P WHERE P.POLICY_ID = ? "
				+ "AND P.END_DATE <= SYSDATE AND EXISTS (SELECT 1 FROM T_PAY_PLAN L WHERE "
				+ "L.ITEM_ID = P.ITEM_ID AND L.LIAB_ID = 303) AND NOT EXISTS (SELECT 1 FROM T_PAY_DUE D "
				+ "WHERE D.ITEM_ID = P.ITEM_ID AND D.LIAB_ID = 303)", policyId);
	}

	/**
	 * The policy's products with their maturity bonus: the reversionary bonus (T_CAPITAL_DISTRIBUTE
	 * type '14') of a product that has reached its end date, 0 for the others.
	 * @param start not used by the stand-in
	 * @param policyId 保单ID
	 * @param type not used by the stand-in
	 * @return CollectionProduct of each product
	 * @throws GenericException
	 */
	public Collection getProductList(int start, long policyId, int type) throws GenericException {
		Collection products = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT CASE WHEN P.END_DATE <= SYSDATE THEN "
					+ "(SELECT NVL(SUM(C.BONUS_SA), 0) FROM T_CAPITAL_DISTRIBUTE C WHERE C.ITEM_ID = "
					+ "P.ITEM_ID AND C.DISTRI_TYPE = '14') ELSE 0 END FROM T_CONTRACT_PRODUCT P "
					+ "WHERE P.POLICY_ID = ? ORDER BY P.ITEM_ID");
			ps.setLong(1, policyId);
			rs = ps.executeQuery();
			while (rs.next()) {
				products.add(new CollectionProduct(rs.getDouble(1)));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		return products;
	}

	/**
	 * Pays the benefits due on the policy until today under the change: they are paid (FEE_STATUS
	 * 1) by the change, to the applicant as payee.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param empId 操作员
	 * @param certiType 领取人证件类型
	 * @param applicantName 领取人
	 * @param certiCode 领取人证件号码
	 * @throws GenericException
	 */
	public void payingProducts(long changeId, long policyId, long empId, long certiType,
			String applicantName, String certiCode) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("UPDATE T_PAY_DUE SET FEE_STATUS = 1, CHANGE_ID = ? "
					+ "WHERE POLICY_ID = ? AND FEE_STATUS = 0 AND PAY_DUE_DATE <= SYSDATE");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_PAYEE (PAYEE_ID, DUE_ID, PAYEE_NAME, CERTI_TYPE, "
					+ "CERTI_CODE) SELECT S_PAYEE__PAYEE_ID.NEXTVAL, PAY_ID, ?, ?, ? FROM T_PAY_DUE "
					+ "WHERE CHANGE_ID = ?");
			ps.setString(1, applicantName);
			ps.setLong(2, certiType);
			ps.setString(3, certiCode);
			ps.setLong(4, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * 生存领取确认: the benefits paid by the change become its payable.
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @param applyType 申请人类型
	 * @param certiType 证件类型
	 * @param applicantName 申请人
	 * @param certiCode 证件号码
	 * @throws GenericException
	 */
	public void confirmProducts(long policyId, long changeId, long applyType, long certiType,
			String applicantName, String certiCode) throws GenericException {
		double amount = querySum("SELECT NVL(SUM(FEE_AMOUNT), 0) FROM T_PAY_DUE WHERE CHANGE_ID = ?",
				changeId);
		if (amount > 0) {
			PayingCollectionDisposal.storePayFee(changeId, policyId, amount);
		}
	}

	/**
	 * Pays out the policy's account balance (保单账户余额) under the change: the balance before
	 * ('1') and after ('2') is logged in T_CONTRACT_LOG and the amount becomes a payable.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param amount 给付金额
	 * @throws GenericException
	 */
	public void doDisposeBalancePrem(long changeId, long policyId, double amount)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, "
					+ "BALANCE_PREM) SELECT ?, POLICY_ID, ?, BALANCE_PREM - ? FROM T_CONTRACT_MASTER "
					+ "WHERE POLICY_ID = ?");
			ps.setLong(1, changeId);
			ps.setString(2, "1");
			ps.setDouble(3, 0);
			ps.setLong(4, policyId);
			ps.addBatch();
			ps.setString(2, "2");
			ps.setDouble(3, amount);
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement(
					"UPDATE T_CONTRACT_MASTER SET BALANCE_PREM = BALANCE_PREM - ? WHERE POLICY_ID = ?");
			ps.setDouble(1, amount);
			ps.setLong(2, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
		PayingCollectionDisposal.storePayFee(changeId, policyId, amount);
	}

	/**
	 * @param policyId 保单ID
	 * @param depositType 账户类型
	 * @return the product holding the policy's account of the type, 0 when there is none
	 * @throws GenericException
	 */
	public long getCustDepositItemId(long policyId, int depositType) throws GenericException {
		return (long) querySum("SELECT NVL(MAX(ITEM_ID), 0) FROM T_CUST_DEPOSIT WHERE POLICY_ID = ? "
				+ "AND DEPOSIT_TYPE = ?", policyId, depositType);
	}

	/**
	 * Deletes the capital distribution the change made for the product.
	 * @param changeId 变更ID
	 * @param policyId 保单ID
	 * @param itemId 险种ID
	 * @throws GenericException
	 */
	public void deleteCapitalDistributeChg(long changeId, long policyId, long itemId)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("DELETE FROM T_CAPITAL_DISTRIBUTE "
					+ "WHERE RELATED_ID = ? AND POLICY_ID = ? AND ITEM_ID = ?");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setLong(3, itemId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * Records the premium-offset bonus the change pays out of the product as a capital
	 * distribution of the change (type '12'), dated at the change's validate time.
	 * @param changeId 变更ID
	 * @param amount 红利抵交保费账户给付金额
	 * @param policyId 保单ID
	 * @param itemId 险种ID
	 * @param policyChangeModel the change
	 * @throws GenericException
	 */
	public void creatCapitalDistribute(long changeId, double amount, long policyId, long itemId,
			PolicyChangeModel policyChangeModel) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_CAPITAL_DISTRIBUTE (POLICY_ID, "
					+ "ITEM_ID, DISTRI_TYPE, DISTRI_AMOUNT, REALLO_DATE, RELATED_ID) "
					+ "VALUES (?, ?, '12', ?, ?, ?)");
			ps.setLong(1, policyId);
			ps.setLong(2, itemId);
			ps.setDouble(3, amount);
			ps.setTimestamp(4, policyChangeModel.getValidateTime());
			ps.setLong(5, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * The single number the query gives for the parameters.
	 */
	private double querySum(String sql, Object... params) throws GenericException {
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
			return rs.getDouble(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
