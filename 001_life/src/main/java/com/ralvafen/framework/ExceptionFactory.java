package com.ralvafen.framework;

/**
 * The framework's exception factory: as com.ralvafen.life.bean.pub.common.ExceptionFactory,
 * but the result is always this package's GenericException.
 */
public class ExceptionFactory {

	/**
	 * A framework GenericException is returned unchanged. Any other exception is wrapped: a bean
	 * GenericException keeps its code, anything else gets the system error code.
	 * @param e caught exception
	 * @return the exception to throw
	 */
	public static GenericException parse(Exception e) {
		if (e instanceof GenericException) {
			return (GenericException) e;
		}
		long code = e instanceof com.ralvafen.life.bean.pub.common.GenericException
				? ((com.ralvafen.life.bean.pub.common.GenericException) e).getErrorCode()
				: com.ralvafen.life.bean.pub.common.ExceptionFactory.SYSTEM_ERROR;
		return new GenericException(code, e);
	}
}
