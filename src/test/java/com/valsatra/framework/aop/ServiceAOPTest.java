/*
 * Builds a Guice injector from AbstractServiceAOPModule with a recording interceptor and a
 * Registry that reads the "ext.aop" extension point, then checks which Target methods get
 * intercepted, how configuration errors surface and how AOP keys treat enhanced classes.
 */
package com.valsatra.framework.aop;

import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.valsatra.framework.utils.extensions.ConfigurationElement;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class ServiceAOPTest extends ServiceTestCase {

	/**
	 * Overloads and a primitive/boxed pair let the tests check that matching uses exact parameter
	 * types.
	 */
	public static class Target {
		public String save(String s) { return s; }
		public String save(String s, int n) { return s + n; }
		public int count(long a, Integer b) { return b; }
		public void other(String s) { }
	}

	/**
	 * registryAOP runs in the constructor, so getAOPs returns the loaded entries right after
	 * construction.
	 */
	static class Registry extends AbstractAOPRegistry {
		Registry() { registryAOP(); }
		@Override
		protected String getExtensionPointId() { return "ext.aop"; }
		@Override
		protected void registryServiceSetting(ConfigurationElement element, ServiceAOP aop) { }
	}

	private final List<String> calls = new ArrayList<String>();

	private Target enhancedTarget() {
		return Guice.createInjector(new AbstractServiceAOPModule() {
			@Override
			protected MethodInterceptor getMethodInterceptor() {
				return new MethodInterceptor() {
					@Override
					public Object invoke(MethodInvocation invocation) throws Throwable {
						// Records name plus argument count, e.g. "save1" for save(String).
						calls.add(invocation.getMethod().getName() + invocation.getArguments().length);
						return invocation.proceed();
					}
				};
			}
			@Override
			protected List<ServiceAOP> getServiceAOP() { return new Registry().getAOPs(); }
		}).getInstance(Target.class);
	}

	public void testInterceptorBoundToConfiguredMethodsOnly() {
		Target target = enhancedTarget();
		target.save("a");
		target.save("a", 1);
		target.count(1L, 2);
		target.other("x");
		// save(String, int) and other are not configured, so only two calls are recorded.
		assertEquals(Arrays.asList("save1", "count2"), calls);
	}

	public void testFailingConfigurationStopsTheInjector() {
		try {
			// Guice wraps the exception thrown while configuring the module in a
			// CreationException.
			Guice.createInjector(new AbstractServiceAOPModule() {
				@Override
				protected MethodInterceptor getMethodInterceptor() { return null; }
				@Override
				protected List<ServiceAOP> getServiceAOP() { throw new IllegalStateException("no AOP list"); }
			});
			fail();
		} catch (CreationException expected) {
		}
	}

	public void testEntryWithUnloadableArgumentClassDropped() {
		List<ServiceAOP> aops = new Registry().getAOPs();
		// The configured entry whose argument class cannot be loaded is left out, leaving two.
		assertEquals(2, aops.size());
		assertEquals("count", aops.get(1).getMethodName());
		// long stays primitive and Integer stays boxed.
		assertEquals(Arrays.asList(long.class, Integer.class), Arrays.asList(aops.get(1).getParameterTypes()));
	}

	public void testKeyOfEnhancedClassMatchesDeclaredClass() {
		Class<?> enhanced = enhancedTarget().getClass();
		assertNotSame(Target.class, enhanced);
		Class<?>[] types = { String.class };
		// The Guice subclass must produce the same key as its declared class, or configured
		// methods would not match.
		assertEquals(AbstractAOPRegistry.getKey(Target.class, "save", types),
				AbstractAOPRegistry.getKey(enhanced, "save", types));
		assertSame(Target.class, AbstractAOPRegistry.getProxyClass(enhanced));
	}
}
