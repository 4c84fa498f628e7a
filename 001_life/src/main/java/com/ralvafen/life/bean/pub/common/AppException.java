package com.ralvafen.life.bean.pub.common;

/**
 * Business error: a rule refused the request. Its text is the message ERR_&lt;code&gt;, followed
 * by the additional information when there is one.
 */
public class AppException extends GenericException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pErrorCode mapping to exception string table
	 */
	public AppException(long pErrorCode) {
		super(pErrorCode);
	}

	/**
	 * @param pErrorCode mapping to exception string table
	 * @param pAddInfo additional information
	 */
	public AppException(long pErrorCode, String pAddInfo) {
		super(pErrorCode, pAddInfo);
	}
}
