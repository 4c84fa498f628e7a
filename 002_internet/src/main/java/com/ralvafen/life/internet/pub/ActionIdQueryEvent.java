package com.ralvafen.life.internet.pub;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.internet.InternetInterfaceDisposal;

import java.util.List;
import java.util.Map;

/**
 * Queries of an action (ACTION_ID): HESITATE_CANCEL (犹豫期退保) or NORMAL_CANCEL (退保). Each
 * hands the request on to the InternetInterfaceDisposal query of the action.
 */
public class ActionIdQueryEvent {
	private static final ActionIdQueryEvent INSTANCE = new ActionIdQueryEvent();

	public static ActionIdQueryEvent getInstance() {
		return INSTANCE;
	}

	/**
	 * functionid001: the policies in force of the customers CUSTOMER_IDS, each saying whether the
	 * action can be done on it (getHesitateCancelList).
	 */
	public List getActionCustPolicyList(Map input) {
		return new InternetInterfaceDisposal().getHesitateCancelList(input);
	}

	/**
	 * functionid002: what the action would pay on the policy POLICY_CODE: the refund of a
	 * hesitation-period cancellation (getCancelAmountInfo) or the surrender trial
	 * (getPolicyNormalCancelInfo).
	 * @throws AppException for another ACTION_ID
	 */
	public List getActionPolicyInfoList(Map input) throws AppException {
		String actionId = (String) input.get("ACTION_ID");
		if ("HESITATE_CANCEL".equals(actionId)) {
			return new InternetInterfaceDisposal().getCancelAmountInfo(input);
		} else if ("NORMAL_CANCEL".equals(actionId)) {
			return new InternetInterfaceDisposal().getPolicyNormalCancelInfo(input);
		}
		throw new AppException(1000043L, "ACTION_ID不正确:" + actionId);
	}
}
