/*
 * Serves services to tests from a Guice injector built once in the constructor. It marks the
 * configuration as a test environment, then combines a MyBatis module that reads the test config
 * with environment "test" and a default module loaded by class name. Any failure aborts
 * construction with a RuntimeException.
 */
package com.valsatra.framework.utils.junit;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.ioc.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.guice.XMLMyBatisModule;

public class GuiceManagerProvider implements ServiceProvider {
	private static final String TEST_MODULE_CLASS = "com.valsatra.framework.ioc.guice.DefaultModule";

	protected final Injector injector;

	public GuiceManagerProvider() {
		ApplicationConfigure.setTestEnvironment(true);

		try {
			List<Module> modules = new ArrayList<Module>(1);
			modules.add(new XMLMyBatisModule() {
				@Override
				protected void initialize() {
					setClassPathResource("plugin/mybatis/mybatis-config-test.xml");
					setEnvironmentId("test");
				}

			});
			modules.add((Module) Class.forName(TEST_MODULE_CLASS).newInstance());
			// DEVELOPMENT stage makes Guice build singletons lazily, on first request.
			injector = Guice.createInjector(Stage.DEVELOPMENT, modules);
		} catch (Throwable e) {
			throw new RuntimeException("Error instantiating backend module " + TEST_MODULE_CLASS, e);
		}
	}

	/**
	 * The injector is complete after construction, so there is no bootstrap step.
	 */
	@Override
	public void bootstrap() {
		// nothing to do
	}

	@Override
	public <T> T getService(Class<T> clazz) {
		// Every service comes from the one injector, keeping its bindings and scopes.
		return injector.getInstance(clazz);
	}
}
