package com.ralvafen.framework;

/**
 * The framework's name for com.ralvafen.life.bean.pub.common.GenericException, made by the
 * framework's ExceptionFactory.
 */
public class GenericException extends com.ralvafen.life.bean.pub.common.GenericException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pErrorCode mapping to exception string table
	 * @param pNestedException the wrapped exception
	 */
	public GenericException(long pErrorCode, Throwable pNestedException) {
		super(pErrorCode, pNestedException);
	}
}
