/*
 * Reads policy item rows from T_CONTRACT_PRODUCT, either one item by its id or all items of a
 * policy. Both lookups go through find. find appends a WHERE clause to the fixed column list,
 * binds the single id, maps each row to a read-only object and closes the DBean on every path.
 */
package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

/**
 * Policy item record (T_CONTRACT_PRODUCT).
 */
public class ContractProduct {
	/**
	 * The where text passed to find must begin with a space and hold exactly one ? placeholder,
	 * which find binds as a long.
	 */
	private static final String SELECT = "SELECT DIVIDEND_CHOICE, INSURED_1, LIABILITY_STATE, POLICY_ID, PRODUCT_ID FROM T_CONTRACT_PRODUCT";

	private Integer dividendChoice;
	private Long insured1;
	private Integer liabilityState;
	private Long policyId;
	private BigDecimal productId;

	/**
	 * @param itemId item id
	 * @return the item's record
	 * @throws GenericException also when the item does not exist
	 */
	public static ContractProduct findByPrimaryKey(long itemId) throws GenericException {
		// find cannot tell a missing item from an empty result, so an empty list is turned into
		// ObjectNotFoundException here. parse then wraps it in a SysException with the system
		// error code.
		List<ContractProduct> products = find(" WHERE ITEM_ID = ?", itemId);
		if (products.isEmpty()) {
			throw ExceptionFactory.parse(new ObjectNotFoundException("T_CONTRACT_PRODUCT ITEM_ID = " + itemId));
		}
		return products.get(0);
	}

	/**
	 * @param policyId policy id
	 * @return the policy's items by item id
	 * @throws GenericException
	 */
	public static ContractProduct[] findByPolicyId(long policyId) throws GenericException {
		// Unlike findByPrimaryKey, a policy with no items gives an empty array rather than an
		// exception.
		List<ContractProduct> products = find(" WHERE POLICY_ID = ? ORDER BY ITEM_ID", policyId);
		return products.toArray(new ContractProduct[products.size()]);
	}

	private static List<ContractProduct> find(String where, long id) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(SELECT + where);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			List<ContractProduct> products = new ArrayList<ContractProduct>();
			while (rs.next()) {
				ContractProduct product = new ContractProduct();
				// Wrapper types keep SQL NULL as null; an item with no dividend choice gives
				// getDividendChoice() == null, not 0.
				product.dividendChoice = rs.getObject("DIVIDEND_CHOICE", Integer.class);
				product.insured1 = rs.getObject("INSURED_1", Long.class);
				product.liabilityState = rs.getObject("LIABILITY_STATE", Integer.class);
				product.policyId = rs.getObject("POLICY_ID", Long.class);
				product.productId = rs.getBigDecimal("PRODUCT_ID");
				products.add(product);
			}
			return products;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public Integer getDividendChoice() {
		return dividendChoice;
	}

	public Long getInsured1() {
		return insured1;
	}

	public Integer getLiabilityState() {
		return liabilityState;
	}

	public Long getPolicyId() {
		return policyId;
	}

	public BigDecimal getProductId() {
		return productId;
	}
}
