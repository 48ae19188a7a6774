/*
 * Builds one Spring context from two classpath XML files when the class is first initialized, and
 * exposes it as a BeanFactory. configure is empty, so installing this module adds no Guice
 * bindings.
 */
package com.valsatra.framework.ioc.spring;

import com.google.inject.AbstractModule;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DefaultModule extends AbstractModule {

	private static final ApplicationContext SPRING_APPLICATION_CONTEXT = new ClassPathXmlApplicationContext("classpath:spring/global-context.xml", "classpath:spring/paginator.xml");

	public static BeanFactory getSpringBeanFactory() {
		return SPRING_APPLICATION_CONTEXT;
	}

	@Override
	protected void configure() {
	}

}
