/*
 * Turns the configured relative context URL into a context name, or "default" when that URL is
 * blank.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.config.ApplicationConfigure;

import org.apache.commons.lang3.StringUtils;

public class ContextUtil {
	
	private static final String DEFAULT_CONTEXT = "default";

	public static String getContext() {
		return getContext(ApplicationConfigure.getRelativeContextURL());
	}

	private static String getContext(String context) {
		if (StringUtils.isBlank(context)) {
			return DEFAULT_CONTEXT;
		}
		// Drops the first character, the leading slash, so "/shop" gives "shop"; a root context
		// path "" is blank and gives "default".
		return context.substring(1);
	}
}
