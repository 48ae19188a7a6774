package com.valsatra.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统属性展开工具类
 */
public class PropertyExpander {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Replaces each ${name} with the system property of that name; unknown names stay as they are.
	 */
	public static String expandSystemProperties(String value) {
		Matcher matcher = PLACEHOLDER.matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String property = System.getProperty(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(property == null ? matcher.group() : property));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
