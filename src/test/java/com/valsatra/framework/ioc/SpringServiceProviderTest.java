/*
 * Starts ApplicationContextLoaderListener with SpringServiceProvider configured, so ServiceContext
 * looks services up in a hand-built root Spring context, and checks that lookups are refused once
 * the listener is destroyed.
 */
package com.valsatra.framework.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.ApplicationContextLoaderListener;
import com.valsatra.framework.ioc.spring.DefaultModule;
import com.valsatra.framework.utils.PageRoll;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class SpringServiceProviderTest {

	@Test
	public void servicesComeFromTheRootContextUntilTheApplicationStops() {
		// Both settings must be in place before contextInitialized, which reads them.
		ApplicationConfigure.getConfig().setProperty("service.provider.class", SpringServiceProvider.class.getName());
		ApplicationConfigure.getConfig().setProperty("spring.backend.module", DefaultModule.class.getName());
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext root = new StaticWebApplicationContext();
		root.setServletContext(servletContext);
		root.registerSingleton("pageRoll", PageRoll.class);
		// Refreshed and stored under the root attribute before the listener starts, so the
		// provider finds a ready context.
		root.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		ApplicationContextLoaderListener listener = new ApplicationContextLoaderListener();

		listener.contextInitialized(new ServletContextEvent(servletContext));
		// The provider returns the root context's own singleton, not a new instance.
		assertSame(root.getBean("pageRoll"), ServiceContext.get(PageRoll.class));
		// the listed module holds its own context of spring/global-context.xml and spring/paginator.xml
		assertEquals("hello", DefaultModule.getSpringBeanFactory().getBean("greeting"));
		assertEquals(20, DefaultModule.getSpringBeanFactory().getBean("pageSize"));

		// After destroy the provider has no context, so any lookup throws with the message below.
		listener.contextDestroyed(new ServletContextEvent(servletContext));
		try {
			ServiceContext.get(PageRoll.class);
			fail("a lookup without a Spring context must be refused");
		} catch (IllegalStateException e) {
			assertEquals("Spring's ApplictionContext NOT INIT YET!", e.getMessage());
		}
	}
}
