/*
 * Throws IllegalArgumentException with the caller's message when an argument is null.
 */
package com.valsatra.framework.utils;

/**
 * 参数断言
 */
public class Assert {

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
