package com.valsatra.framework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Splits the value at the delimiter and trims each item, e.g. "a, b" gives [a, b].
	 */
	public static List<String> toList(String value, String delimiter) {
		List<String> list = new ArrayList<String>();
		for (String item : org.apache.commons.lang3.StringUtils.splitByWholeSeparator(value, delimiter)) {
			list.add(item.trim());
		}
		return list;
	}
}
