package com.ralvafen.life.internet.pub;

import com.ralvafen.life.internet.InternetServiceImpl;

import java.util.Map;

/**
 * Policy services of an action (ACTION_ID): HESITATE_CANCEL (犹豫期退保) or NORMAL_CANCEL (退保),
 * handed on to InternetServiceImpl, which tells the two apart.
 */
public class ActionIdServiceEvent {
	private static final ActionIdServiceEvent INSTANCE = new ActionIdServiceEvent();

	public static ActionIdServiceEvent getInstance() {
		return INSTANCE;
	}

	/**
	 * 保全实例化: applies for the cancellation and enters it (doHesitateCancel).
	 */
	public Map getActionCSFunction(Map input) throws Exception {
		return new InternetServiceImpl().doHesitateCancel(input);
	}

	/**
	 * 保全确认: the customer's decision on the cancellation entered (hesitateCancelConfirm).
	 */
	public Map getActionCSConfirem(Map input) throws Exception {
		return new InternetServiceImpl().hesitateCancelConfirm(input);
	}
}
