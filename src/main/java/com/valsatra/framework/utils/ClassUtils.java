package com.valsatra.framework.utils;

/**
 * 类加载工具类
 */
public class ClassUtils {

	/**
	 * Loads a class by its fully qualified name. The raw type lets callers bind it to any type.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getClass(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
