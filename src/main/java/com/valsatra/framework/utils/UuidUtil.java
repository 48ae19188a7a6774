package com.valsatra.framework.utils;

import java.util.UUID;

/**
 * UUID工具类
 */
public class UuidUtil {

	/**
	 * A random UUID without dashes: 32 hex characters.
	 */
	public static String getUUIDfor32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
