package com.ralvafen.life.bean.pub.common;

/**
 * Constants of the application environment.
 */
public class Env {
	/** Language of the message texts when the caller names none (simplified Chinese). */
	public static final String DEFAULT_LANGUAGE_ID = "211";
}
