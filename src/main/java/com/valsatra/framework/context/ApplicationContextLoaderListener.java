/*
 * Boots the framework when the web application starts and stops its plugins when it ends. Startup
 * keeps the servlet context in a static field and hands any root Spring context to
 * SpringApplicationContext. It then starts the before-startup plugins in priority order and
 * bootstraps ServiceContext. Finally it starts the normal plugins, either inline or on a thread
 * pool. Shutdown stops the normal plugins and clears the Spring context holder.
 */
package com.valsatra.framework.context;

import com.valsatra.framework.context.plugin.PluginContextHelper;
import com.valsatra.framework.context.plugin.PluginPriority;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.ioc.spring.SpringApplicationContext;
import com.valsatra.framework.utils.env.SystemEnvUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.access.BootstrapException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class ApplicationContextLoaderListener implements ServletContextListener {
	private static Log log = LogFactory
			.getLog(ApplicationContextLoaderListener.class) ;
	/**
	 * Set in contextInitialized and read by getServletContext and by plugin threads; it is null
	 * before startup.
	 */
	private static ServletContext servletContext = null ;

	public static ServletContext getServletContext() {
		return servletContext ;
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// Stop tasks run at the same time; they are all awaited before the Spring context below is
		// cleared.
		List<PluginPriority> plugins = PluginContextHelper.getInstance()
				.getNormalStartupPlugins() ;
		ExecutorService executorService = Executors.newCachedThreadPool() ;
		try {
			for (final PluginPriority plugin : plugins) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						plugin.getPlugin().stop(servletContext) ;
					}
				}) ;
			}
		} finally {
			executorService.shutdown() ;
		}
		try {
			// Long.MAX_VALUE milliseconds makes this wait for every stop task. An interrupt ends
			// the wait early and restores the thread's interrupt flag.
			executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS) ;
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt() ;
		}
		// The list is a fresh copy from the helper, so clearing it leaves the helper's own lists
		// intact.
		plugins.clear() ;

		plugins = null ;
		SpringApplicationContext.getInstance().clear() ;
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		log.debug("ApplicationContextLoaderListener initializing...") ;
		System.out
				.println("INFO:正在初始化应用环境，请稍候...") ;

		SystemEnvUtil.setSystemEnv() ;

		servletContext = sce.getServletContext() ;
		try {
			if (servletContext
					.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE) != null) {
				SpringApplicationContext
						.getInstance()
						.setApplicationContext(
								(ApplicationContext) servletContext
										.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)) ;
			}

			List<PluginPriority> plugins = PluginContextHelper.getInstance()
					.getBeforeStartupPlugins() ;
			// These run synchronously on the container thread before ServiceContext.bootstrap.
			// Only BootstrapException is caught, so any other exception from a plugin leaves this
			// method.
			for (final PluginPriority plugin : plugins) {
				log.info("Starting plugin " + plugin.getPlugin().getClass().getName()) ;
				plugin.getPlugin().start(servletContext) ;
			}
			ServiceContext.bootstrap() ;
		} catch (BootstrapException ex) {
			log.fatal("Manager bootstrap failed", ex) ;
		}
		List<PluginPriority> plugins = PluginContextHelper.getInstance()
				.getNormalStartupPlugins() ;
		ExecutorService executorService = Executors.newCachedThreadPool() ;
		try {
			for (final PluginPriority plugin : plugins) {
				log.info("Starting plugin " + plugin.getPlugin().getClass().getName()) ;
				if (!plugin.isAsync()) {
					plugin.getPlugin().start(servletContext) ;
				} else {
					executorService.execute(new Runnable() {
						@Override
						public void run() {
							plugin.getPlugin().start(servletContext) ;
						}
					}) ;
				}
			}
		} finally {
			// shutdown lets the submitted start tasks finish but does not wait for them, so this
			// method can return while asynchronous plugins are still starting.
			executorService.shutdown() ;
		}
		plugins.clear() ;

		plugins = null ;

		System.out.println("INFO:应用环境初始化完成.") ;
	}

}
