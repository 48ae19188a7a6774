/*
 * Minimal MyBatis interceptor that changes nothing, used to check which registered interceptors
 * end up in the configuration.
 */
package com.valsatra.framework.orm.mybatis;

import java.util.Properties;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;

/** Pass-through interceptor registered by plugin/extension/mb-extension.xml. */
public class MbInterceptor implements Interceptor {
	public Object intercept(Invocation invocation) throws Throwable {
		return invocation.proceed();
	}

	/**
	 * Returns the target unwrapped, so MyBatis never routes calls through intercept.
	 */
	public Object plugin(Object target) {
		return target;
	}

	public void setProperties(Properties properties) {
	}

	/** Registered for develop mode only. */
	public static class Dev extends MbInterceptor {
	}
}
