package com.ralvafen.life.internet.payingCollection;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.internet.ServicePub;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 生存金领取 of the internet channel: what a policy pays out when its survival benefits are
 * drawn.
 */
public class PayingBean {

	/**
	 * The survival benefits of the policy due now (ServicePub.getPayingCollection without a
	 * change): SURVIVAL_INTEREST, ANNUITY_INTEREST, PAYING_INTEREST, CARE_INTEREST,
	 * TERMINAL_BONUS, PRODUCT_INFO_LIST, and their sum PAYING_FEE.
	 * @param policyId 保单ID
	 * @param changeId not read: the amounts are those before any change (the listing passes 0)
	 * @param empId not read (the listing passes 0)
	 * @return a new map
	 * @throws GenericException
	 */
	public Map getSurvivalPolicyList(long policyId, long changeId, long empId)
			throws GenericException {
		Map map = new HashMap();
		map.put("POLICY_ID", String.valueOf(policyId));
		map = new ServicePub().getPayingCollection(map);
		BigDecimal payingFee = new BigDecimal((String) map.get("SURVIVAL_INTEREST"))
				.add(new BigDecimal((String) map.get("ANNUITY_INTEREST")))
				.add(BigDecimal.valueOf(((Double) map.get("PAYING_INTEREST")).doubleValue()))
				.add(new BigDecimal((String) map.get("CARE_INTEREST")))
				.add(new BigDecimal((String) map.get("TERMINAL_BONUS")));
		map.put("PAYING_FEE", payingFee.toString());
		return map;
	}
}
