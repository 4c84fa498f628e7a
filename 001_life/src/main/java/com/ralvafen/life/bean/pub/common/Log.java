package com.ralvafen.life.bean.pub.common;

import java.util.logging.Logger;

/**
 * Logging facade over java.util.logging: debug is FINE, info is INFO, error is SEVERE. The
 * forms with a class log under that class's name.
 */
public class Log {
	private static final Logger LOGGER = Logger.getLogger("com.ralvafen.life");

	public static void debug(String msg) {
		LOGGER.fine(msg);
	}

	public static void debug(Class<?> source, String msg) {
		Logger.getLogger(source.getName()).fine(msg);
	}

	public static void info(String msg) {
		LOGGER.info(msg);
	}

	public static void info(Class<?> source, String msg) {
		Logger.getLogger(source.getName()).info(msg);
	}

	public static void error(String msg) {
		LOGGER.severe(msg);
	}

	public static void error(Class<?> source, String msg) {
		Logger.getLogger(source.getName()).severe(msg);
	}
}
