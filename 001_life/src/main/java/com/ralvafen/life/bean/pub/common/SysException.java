package com.ralvafen.life.bean.pub.common;

/**
 * System error: a failure of the database or the runtime, kept as the nested exception.
 */
public class SysException extends GenericException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pErrorCode mapping to exception string table
	 * @param pNestedException the failure
	 */
	public SysException(long pErrorCode, Throwable pNestedException) {
		super(pErrorCode, pNestedException);
	}
}
