/*
 * Parses date text with a new SimpleDateFormat for each call, so no formatter is shared between
 * threads.
 */
package com.valsatra.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A null pattern means yyyy-MM-dd HH:mm:ss.
	 */
	public static Date parseString2Date(String value, String pattern) throws ParseException {
		// Parsing is lenient by default, so month 13 rolls over into the next year.
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(value);
	}
}
