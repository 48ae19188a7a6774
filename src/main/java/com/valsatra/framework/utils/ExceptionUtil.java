package com.valsatra.framework.utils;

/**
 * 异常信息工具类
 */
public class ExceptionUtil {

	/**
	 * One readable line: the exception class and its message, e.g.
	 * "java.io.IOException: file not found".
	 */
	public static String getErrorMessage(Throwable t) {
		if (t == null) {
			return "";
		}
		String message = t.getMessage();
		if (message == null) {
			return t.getClass().getName();
		}
		return t.getClass().getName() + ": " + message.replaceAll("[\\r\\n]+", " ");
	}
}
