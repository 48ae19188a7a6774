/*
 * Process-wide holder for a Spring ApplicationContext. setApplicationContext must be called before
 * any get call. Until then, and again after clear, every lookup throws IllegalStateException.
 */
package com.valsatra.framework.ioc.spring;

import org.springframework.context.ApplicationContext;

/**
 * Spring配置文件ApplicationContext加载上下文
 * 
 */
public class SpringApplicationContext {

	private ApplicationContext applicationContext;

	/**
	 * Lookups by name first check containsBean, so a missing name gives IllegalStateException with
	 * that name. Lookups by type only check that a context exists, so a missing type fails with
	 * Spring's own exception.
	 */
	public static <T> T get(String name) {
		return getInstance().getBean(name);
	}

	public static <T> T get(Class<T> clazz) {
		return getInstance().getBean(clazz);
	}

	public static <T> T get(String name, Class<T> clazz) {
		return getInstance().getBean(name, clazz);
	}

	public static SpringApplicationContext getInstance() {
		return me;
	}

	private static final SpringApplicationContext me = new SpringApplicationContext();

	private SpringApplicationContext() {

	}

	/**
	 * 检查ApplicationContext对象是否存在
	 */
	private void checkApplicationContext() {
		if (applicationContext == null) {
			throw new IllegalStateException("Spring's ApplictionContext NOT INIT YET!");
		}
	}

	/**
	 * 检查Bean对象是否存在
	 * 
	 * @param key
	 */
	private void checkBean(String key) {
		checkApplicationContext();
		if (!applicationContext.containsBean(key)) {
			throw new IllegalStateException("Can't find the bean (name is '" + key + "') in Spring's ApplictionContext!");
		}
	}

	public void clear() {
		applicationContext = null;
	}

	public ApplicationContext getApplicationContext() {
		checkApplicationContext();
		return applicationContext;
	}

	/**
	 * 根据名称获取Bean对象
	 * 
	 * @param key
	 * @return
	 */
	private <T> T getBean(String key) {
		checkBean(key);
		// The cast is unchecked. A bean of the wrong type only fails, with ClassCastException,
		// where the caller assigns the result.
		return (T) applicationContext.getBean(key);
	}

	/**
	 * 根据类型获取Bean对象
	 * 
	 * @param key
	 * @return
	 */
	private <T> T getBean(Class<T> key) {
		checkApplicationContext();
		return applicationContext.getBean(key);
	}

	/**
	 * 根据名称及类型获取Bean对象
	 * 
	 * @param key
	 * @param clazz
	 * @return
	 */
	private <T> T getBean(String key, Class<T> clazz) {
		checkBean(key);
		return applicationContext.getBean(key, clazz);
	}

	public boolean isApplicationContextExists() {
		if (this.applicationContext != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts null, which has the same effect as clear.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

}
