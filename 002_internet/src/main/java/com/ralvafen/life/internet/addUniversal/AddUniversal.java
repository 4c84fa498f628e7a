package com.ralvafen.life.internet.addUniversal;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ps.common.framework.PSEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 增加万能险: a universal product joins a policy under a change, on the insured of the policy's
 * main product. It comes in force (liability state 1) when the change takes effect; until then
 * its state is 0. The change logs it in T_CONTRACT_PRODUCT_LOG, as a new ('2') image only. A
 * first premium is paid into the account like a top-up (fee type 11) and counts as the change's
 * premium of the period (T_PRODUCT_FEE_LOG), which the channel's daily limits count.
 */
public class AddUniversal extends PSEvent {
	/** Fee type of the first premium paid into the account. */
	private static final int PREM_FEE_TYPE = 11;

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
		BigDecimal firstPrem = Tools.getBigDecimal((String) map.get("FIRST_PREM"));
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
			ps.setBigDecimal(2, firstPrem);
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
			if (firstPrem != null && firstPrem.signum() > 0) {
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, POLICY_ID, "
						+ "ITEM_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT) "
						+ "SELECT S_POLICY_FEE__FEE_ID.NEXTVAL, ?, POLICY_ID, ?, '2', ?, ?, MONEY_ID, PAY_MODE, "
						+ "BANK_CODE, BANK_ACCOUNT FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
				ps.setLong(1, changeId);
				ps.setLong(2, itemId);
				ps.setInt(3, PREM_FEE_TYPE);
				ps.setBigDecimal(4, firstPrem);
				ps.setLong(5, policyId);
				ps.executeUpdate();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO T_PRODUCT_FEE_LOG (CHANGE_ID, OLD_NEW, INSERT_TIME, "
						+ "PERIOD_PREM) VALUES (?, '2', SYSDATE, ?)");
				ps.setLong(1, changeId);
				ps.setBigDecimal(2, firstPrem);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
