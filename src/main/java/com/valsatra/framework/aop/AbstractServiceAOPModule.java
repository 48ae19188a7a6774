/*
 * Guice module that binds one interceptor to the methods described by the ServiceAOP entries. For
 * each entry, classes are matched by subclassesOf the service class and methods by
 * MethodCalledMatcher on name, return type and parameter types.
 */
package com.valsatra.framework.aop;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractServiceAOPModule extends AbstractModule {

	private static final Log LOG = LogFactory.getLog(AbstractServiceAOPModule.class);

	protected abstract MethodInterceptor getMethodInterceptor();

	protected abstract List<ServiceAOP> getServiceAOP();

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void configure() {
		try{
			List<ServiceAOP> aops = getServiceAOP();
			if (aops == null || aops.isEmpty()) {
				return;
			}
			MethodInterceptor interceptor = getMethodInterceptor();
			// Lets Guice inject the interceptor's own fields and methods when the injector is
			// built, because the instance is created outside Guice.
			binder().requestInjection(interceptor);
			for (ServiceAOP aop : aops) {
				if (aop.getServiceClass() == null || StringUtils.isBlank(aop.getMethodName())) {
					continue;
				}
				bindInterceptor(Matchers.subclassesOf(aop.getServiceClass()),
								MethodCalledMatcher.methodCalled(aop.getMethodName(),aop.getReturnType() ,aop.getParameterTypes()),
														interceptor);
			}
		} catch (Exception e) {
			LOG.fatal(String.format("tServiceAOPModule(%s) ERROR:",this.getClass().getName()), e);
			throw new RuntimeException(e);
		}
	}
}
