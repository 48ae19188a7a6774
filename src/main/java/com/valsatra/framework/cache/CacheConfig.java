/*
 * Reads cache settings by passing every lookup to ApplicationConfigure, so cache properties live
 * in the same configuration as all other properties. Defaults and conversion follow
 * ApplicationConfigure's own rules.
 */
package com.valsatra.framework.cache;

import com.valsatra.framework.config.ApplicationConfigure;

/**
 * 缓存配置，读取ApplicationConfigure中的缓存属性
 */
public class CacheConfig {

	public static String getProperty(String name) {
		return ApplicationConfigure.getProperty(name);
	}

	public static String getProperty(String name, String defaultValue) {
		return ApplicationConfigure.getProperty(name, defaultValue);
	}

	public static int getIntProperty(String name, int defaultValue) {
		return ApplicationConfigure.getIntProperty(name, defaultValue);
	}

	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		return ApplicationConfigure.getBooleanProperty(name, defaultValue);
	}

	/**
	 * The switch cache.service.enable; off when it is absent.
	 */
	public static boolean isCacheServiceEnable() {
		return getBooleanProperty("cache.service.enable", false);
	}
}
