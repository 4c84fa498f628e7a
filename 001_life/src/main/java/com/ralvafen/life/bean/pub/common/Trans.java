/*
 * Provides one shared UserTransaction whose methods act on the calling thread's connection through
 * DBConnection, so the same object serves every thread and each thread sees only its own
 * transaction. begin turns autocommit off, and commit or rollback ends the transaction. Calling
 * begin while one runs, or commit or rollback when none runs, throws. JDBC and I/O failures leave
 * as SystemException with the original exception as the cause.
 */
package com.ralvafen.life.bean.pub.common;

import com.ralvafen.life.bean.pub.common.internal.DBConnection;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Transactions over the connection of the current thread (DBConnection).
 */
public class Trans {
	private static final UserTransaction USER_TRANSACTION = new UserTransaction() {
		/** Turns autocommit off; transactions do not nest. */
		public void begin() throws NotSupportedException, SystemException {
			if (DBConnection.inTransaction()) {
				throw new NotSupportedException("A transaction is already running");
			}
			try {
				DBConnection.begin();
			} catch (Exception e) {
				throw failure(e);
			}
		}

		public void commit() throws SystemException {
			end(true);
		}

		public void rollback() throws SystemException {
			end(false);
		}

		public int getStatus() {
			return DBConnection.inTransaction() ? Status.STATUS_ACTIVE : Status.STATUS_NO_TRANSACTION;
		}

		public void setRollbackOnly() {
			throw new UnsupportedOperationException();
		}

		public void setTransactionTimeout(int seconds) {
			throw new UnsupportedOperationException();
		}

		// The check makes commit or rollback without a running transaction fail with
		// IllegalStateException before DBConnection.end is reached. When end itself fails, the
		// transaction stays running, so the caller can still call rollback.
		private void end(boolean commit) throws SystemException {
			if (!DBConnection.inTransaction()) {
				throw new IllegalStateException("No transaction is running");
			}
			try {
				DBConnection.end(commit);
			} catch (Exception e) {
				throw failure(e);
			}
		}

		private SystemException failure(Exception e) {
			SystemException failure = new SystemException(e.getMessage());
			failure.initCause(e);
			return failure;
		}
	};

	/**
	 * @return the transaction of the current thread's connection
	 */
	public static UserTransaction getUserTransaction() {
		return USER_TRANSACTION;
	}
}
