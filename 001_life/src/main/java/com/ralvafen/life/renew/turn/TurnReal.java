package com.ralvafen.life.renew.turn;

import com.ralvafen.life.bean.pub.common.GenericException;

/**
 * Turning collected renewal premiums into actual receipts (转实收).
 */
public interface TurnReal {
	/**
	 * Turns the collected renewal premiums of one policy.
	 * @return 0 on success
	 */
	long singleTurn(String policyCode) throws GenericException;
}
