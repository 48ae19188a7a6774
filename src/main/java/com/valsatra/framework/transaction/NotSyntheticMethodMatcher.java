/*
 * Matches a method only when it is not synthetic, so interceptor bindings using it skip bridge and
 * other synthetic methods.
 */
package com.valsatra.framework.transaction;

import com.google.inject.matcher.AbstractMatcher;

import java.lang.reflect.Method;

/**
 * 合成方法不拦截
 * 
 */
public class NotSyntheticMethodMatcher extends AbstractMatcher<Method> {

	// 过滤合成方法
	@Override
	public boolean matches(Method t) {
		return !t.isSynthetic();
	}

}
