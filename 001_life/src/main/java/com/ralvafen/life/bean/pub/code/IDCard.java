package com.ralvafen.life.bean.pub.code;

import com.ralvafen.pub.util.validator.IDCardCheck;

/**
 * PRC resident ID card numbers.
 */
public class IDCard {

	/**
	 * @param idNumber ID card number
	 * @return whether it is a valid ID card number (see IDCardCheck)
	 */
	public static boolean checkID(String idNumber) {
		return new IDCardCheck().check(idNumber);
	}
}
