/*
 * Exposes the UserTransaction from the life module's Trans under this package, adding no behaviour
 * of its own.
 */
package com.ralvafen.pub.util;

import javax.transaction.UserTransaction;

/**
 * Transactions, as com.ralvafen.life.bean.pub.common.Trans gives them.
 */
public class Trans {

	public static UserTransaction getUserTransaction() {
		return com.ralvafen.life.bean.pub.common.Trans.getUserTransaction();
	}
}
