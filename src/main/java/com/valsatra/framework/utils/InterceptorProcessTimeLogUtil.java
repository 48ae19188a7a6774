/*
 * Logs at debug level the wall-clock time in milliseconds at which an interceptor is passed;
 * successive entries show the time between interceptors.
 */
package com.valsatra.framework.utils;

import com.opensymphony.xwork2.interceptor.Interceptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 拦截器处理时间统计日志
 */
public class InterceptorProcessTimeLogUtil {
	private static final Log LOG = LogFactory.getLog(InterceptorProcessTimeLogUtil.class);

	public static void log(Interceptor interceptor) {
		// The check avoids building the message when debug is off.
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("interceptor[%s] passed at %d ms", interceptor.getClass().getName(),
					System.currentTimeMillis()));
		}
	}
}
