package com.ralvafen.life.internet.addUniversal;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 增加万能险: a universal product joins a policy under a change, on the insured of the policy's
 * main product. It comes in force (liability state 1) when the change takes effect; until then
 * its state is 0. The change logs it in T_CONTRACT_PRODUCT_LOG, as a new ('2') image only.
 */
public class AddUniversal extends PSEvent {

	public AddUniversal(HttpServletRequest request, LifeUser lifeUser) {
		super(request, lifeUser);
	}

	/**
	 * @param map INTERNAL_ID of the universal product and its first premium FIRST_PREM
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void AddUnivProduct(Map<String, Object> map, long policyId, long changeId)
			throws GenericException {
		long itemId = Sequ.getSequence("S_CONTRACT_PRODUCT__ITEM_ID");
		long masterId = UnitsData.getMasterProductModelByPolicyID(policyId).getItemId();
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, MASTER_ID, "
					+ "INSURED_1, PRODUCT_ID, DISCOUNT_PREM, LIABILITY_STATE) SELECT ?, M.POLICY_ID, "
					+ "M.ITEM_ID, M.INSURED_1, L.PRODUCT_ID, ?, 0 FROM T_CONTRACT_PRODUCT M, "
					+ "T_PRODUCT_LIFE L WHERE M.ITEM_ID = ? AND L.INTERNAL_ID = ?");
			ps.setLong(1, itemId);
			ps.setBigDecimal(2, Tools.getBigDecimal((String) map.get("FIRST_PREM")));
			ps.setLong(3, masterId);
			ps.setString(4, (String) map.get("INTERNAL_ID"));
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO T_CONTRACT_PRODUCT_LOG (CHANGE_ID, OLD_NEW, "
					+ "ITEM_ID, POLICY_ID, LIABILITY_STATE) VALUES (?, '2', ?, ?, 1)");
			ps.setLong(1, changeId);
			ps.setLong(2, itemId);
			ps.setLong(3, policyId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
