/*
 * Tells mobile browsers from desktop ones by searching the User-Agent for any listed keyword,
 * ignoring case; a null agent counts as desktop.
 */
package com.valsatra.framework.utils;

import java.util.regex.Pattern;

/**
 * 判断请求是否来自手机或平板浏览器
 */
public class CheckMobile {
	private static final Pattern MOBILE = Pattern.compile(
			"android|iphone|ipad|ipod|windows phone|blackberry|mobile|tablet|opera mini|symbian|webos",
			Pattern.CASE_INSENSITIVE);

	public static boolean check(String userAgent) {
		return userAgent != null && MOBILE.matcher(userAgent).find();
	}
}
