/*
 * Static front for a single shared log4j logger named VALSATRALog. Every method forwards to that
 * logger, so setLevel changes the level for all framework logging at once.
 */
package com.valsatra.framework.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 框架日志工具类，所有日志写入同一个log4j日志记录器
 */
public class LogUtil {
	private static final Logger LOGGER = Logger.getLogger("VALSATRALog");

	public static void setLevel(Level level) {
		LOGGER.setLevel(level);
	}

	public static void debug(Object message) {
		LOGGER.debug(message);
	}

	public static void info(Object message) {
		LOGGER.info(message);
	}

	public static void warn(Object message) {
		LOGGER.warn(message);
	}

	public static void warn(Object message, Throwable t) {
		LOGGER.warn(message, t);
	}

	public static void error(Object message) {
		LOGGER.error(message);
	}

	public static void fatal(Object message, Throwable t) {
		LOGGER.fatal(message, t);
	}
}
