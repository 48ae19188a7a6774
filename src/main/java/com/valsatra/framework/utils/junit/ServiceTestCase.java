/*
 * Base class for JUnit 3 tests whose setUp starts the framework the first time: it runs the
 * before-startup plugins, creates GuiceManagerProvider by reflection, bootstraps ServiceContext
 * with it, then starts the normal plugins. Later setUp calls return at once.
 */
package com.valsatra.framework.utils.junit;

import com.valsatra.framework.context.plugin.PluginContextHelper;
import com.valsatra.framework.context.plugin.PluginPriority;
import com.valsatra.framework.exception.BootstrapException;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.ioc.ServiceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.TestCase;

public abstract class ServiceTestCase extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The framework's registries are one-time, so the JVM bootstraps once for all tests.
		if (ServiceContext.isBootstrapped()) {
			return;
		}
		List<PluginPriority> plugins = PluginContextHelper.getInstance().getBeforeStartupPlugins();
		for (final PluginPriority plugin : plugins) {
			// Plugins get a null argument here, as there is no servlet or host context in tests.
			plugin.getPlugin().start(null);
		}

		// Built after the before-startup plugins, so the MyBatis extension and extension points
		// are in place when the injector parses the MyBatis configuration.
		ServiceProvider defaultProvider;
		try {
			Class providerClass = Class.forName("com.valsatra.framework.utils.junit.GuiceManagerProvider");
			defaultProvider = (ServiceProvider) providerClass.newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any reflection failure stops setUp with a BootstrapException.
			throw new BootstrapException(
					"Error instantiating default provider:" + "com.valsatra.app.test.GuiceManagerProvider ", ex);

		}
		ServiceContext.bootstrap(defaultProvider);

		plugins = PluginContextHelper.getInstance().getNormalStartupPlugins();
		ExecutorService executorService = Executors.newCachedThreadPool();
		try {
			for (final PluginPriority plugin : plugins) {
				// Async plugins run on pool threads and setUp does not wait for them, so tests may
				// start before they finish.
				if (plugin.isAsync()) {
					executorService.execute(new Runnable() {
						@Override
						public void run() {
							plugin.getPlugin().start(null);
						}
					});
				} else {
					plugin.getPlugin().start(null);
				}
			}
		} finally {
			// shutdown lets queued plugin starts complete but does not block.
			executorService.shutdown();
		}

	}
}
