package com.ralvafen.pub.framework;

/**
 * The business error under the name the policy loan query classes use; the same as
 * com.ralvafen.life.bean.pub.common.AppException.
 */
public class AppException extends com.ralvafen.life.bean.pub.common.AppException {
	private static final long serialVersionUID = 1L;

	public AppException(long pErrorCode) {
		super(pErrorCode);
	}

	public AppException(long pErrorCode, String pAddInfo) {
		super(pErrorCode, pAddInfo);
	}
}
