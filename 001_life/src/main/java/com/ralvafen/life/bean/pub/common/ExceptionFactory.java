package com.ralvafen.life.bean.pub.common;

/**
 * Turns any caught exception into the GenericException a method declares.
 */
public class ExceptionFactory {
	/** Code of a failure that is not a GenericException (ERR_99999, system error). */
	public static final long SYSTEM_ERROR = 99999L;

	/**
	 * A GenericException is returned unchanged; any other exception is wrapped in a
	 * SysException with code SYSTEM_ERROR.
	 * @param e caught exception
	 * @return the exception to throw
	 */
	public static GenericException parse(Exception e) {
		if (e instanceof GenericException) {
			return (GenericException) e;
		}
		return new SysException(SYSTEM_ERROR, e);
	}
}
