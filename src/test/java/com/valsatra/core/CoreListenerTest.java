/*
 * Boots a web application once with ApplicationContextLoaderListener on a mock servlet context and
 * checks what the listener leaves behind. start writes two application.properties layers into a
 * temporary folder, puts both on the thread's context class loader and calls contextInitialized;
 * the tests then read the resulting static configuration and services. Recorder subclasses log
 * every plugin start and stop into EVENTS, which startsAndStopsTheApplication checks before it
 * calls contextDestroyed itself.
 */
package com.valsatra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.ApplicationContextLoaderListener;
import com.valsatra.framework.context.plugin.PluginContext;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.ioc.spring.SpringApplicationContext;
import com.valsatra.framework.utils.env.ContextUtil;
import com.valsatra.framework.utils.env.EnvironmentUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * A web application started and stopped by the listener.
 */
public class CoreListenerTest {
	/**
	 * Written from the listener's background threads while the test thread reads and iterates it,
	 * hence a copy-on-write list.
	 */
	static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
	/**
	 * The thread that runs contextInitialized; record tags calls made on any other thread as
	 * async.
	 */
	static Thread main;

	/** Registered in the test plugin-context.xml: records how it was started and stopped. */
	public static class Recorder implements PluginContext {
		public void start(ServletContext c) {
			record("start");
		}

		public void stop(ServletContext c) {
			try {
				// Slowing each stop means the stop events asserted right after contextDestroyed
				// only appear if the listener waits for asynchronous stops to finish.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			record("stop");
		}

		private void record(String what) {
			// Builds entries such as "start S1 sync up": action, plugin class, calling thread, and
			// whether ServiceContext was bootstrapped.
			EVENTS.add(what + " " + getClass().getSimpleName() + (Thread.currentThread() == main ? " sync" : " async")
					+ (ServiceContext.isBootstrapped() ? " up" : " down"));
		}
	}

	public static class B1 extends Recorder {}
	public static class B2 extends Recorder {}
	public static class S1 extends Recorder {}
	public static class S2 extends Recorder {}
	public static class A extends Recorder {}

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static ApplicationContextLoaderListener listener = new ApplicationContextLoaderListener();
	static MockServletContext context;

	@BeforeClass
	public static void start() throws Exception {
		// The WEB-INF copy comes ahead of another classpath copy, yet must be loaded last.
		URL webinf = write("webapp/WEB-INF/classes", "core.layer=webinf\nlog4j.rootLogger=ERROR, stdout\n"
				+ "core.dir=${java.io.tmpdir}/up ${core.none}\nconfig.expandedProperties= core.dir , core.absent\n"
				+ "core.list=a, b ,c\ncore.map=k|v|w, j|1\n");
		URL other = write("lib", "core.layer=classpath\nmybatis.reload.time=20\n");
		main = Thread.currentThread();
		// webinf is searched before other; core.layer is in both files, mybatis.reload.time only
		// in the lib copy.
		main.setContextClassLoader(new URLClassLoader(new URL[] { webinf, other }, main.getContextClassLoader()));
		context = new MockServletContext("file:" + new File(tmp.getRoot(), "webapp").getAbsolutePath()) {
			// A Jetty server string, which isJetty is expected to recognise and isTomcat to
			// reject.
			@Override
			public String getServerInfo() {
				return "jetty/9.4.57";
			}
		};
		context.setContextPath("/demo");
		// SpringApplicationContext is expected to report this context after start and none after
		// destroy.
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, new GenericApplicationContext());
		listener.contextInitialized(new ServletContextEvent(context));
	}

	@Test
	public void startsAndStopsTheApplication() throws Exception {
		waitFor("start A async up");
		List<String> sync = new ArrayList<String>();
		for (String event : EVENTS) {
			if (event.contains(" sync")) {
				sync.add(event);
			}
		}
		// B1 and B2 start on the calling thread before ServiceContext is bootstrapped, S1 and S2
		// after it, in that order; A started on another thread and is filtered out.
		assertEquals(Arrays.asList("start B1 sync down", "start B2 sync down", "start S1 sync up", "start S2 sync up"), sync);
		assertEquals("default", ServiceContext.get(SqlSessionFactory.class).getConfiguration().getEnvironment().getId());
		assertTrue(SpringApplicationContext.getInstance().isApplicationContextExists());

		// The stops of S1, S2 and A must already be recorded when this returns, each with
		// ServiceContext still up.
		listener.contextDestroyed(new ServletContextEvent(context));
		for (String plugin : new String[] { "S1", "S2", "A" }) {
			assertTrue(EVENTS.toString(), EVENTS.contains("stop " + plugin + " async up"));
		}
		// B1 and B2 are never stopped.
		assertFalse(EVENTS.toString().contains("stop B"));
		assertFalse(SpringApplicationContext.getInstance().isApplicationContextExists());
	}

	@Test
	public void layersAndReadsTheConfiguration() {
		assertEquals("webinf", ApplicationConfigure.getProperty("core.layer"));
		assertEquals(20, ApplicationConfigure.getIntProperty("mybatis.reload.time"));
		assertEquals("UTF-8", ApplicationConfigure.getProperty("i18n.encoding"));
		assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
		// core.dir is listed in config.expandedProperties, whose entries are trimmed, so
		// ${java.io.tmpdir} is replaced from the system properties while the unknown ${core.none}
		// stays literal; with tmpdir /tmp the value is "/tmp/up ${core.none}".
		assertEquals(System.getProperty("java.io.tmpdir") + "/up ${core.none}", ApplicationConfigure.getProperty("core.dir"));
		// "a, b ,c" is split on commas and each item trimmed.
		assertEquals(Arrays.asList("a", "b", "c"), ApplicationConfigure.getListProperty("core.list"));
		// Each comma-separated entry splits at its first bar: "k|v|w" gives k=v|w and "j|1" gives
		// j=1.
		assertEquals("{j=1, k=v|w}", ApplicationConfigure.getStringMap("core.map").toString());
		// uploads.dir is in neither file and is expected to default to the webapp's root folder.
		assertEquals(new File(tmp.getRoot(), "webapp").getAbsolutePath(), ApplicationConfigure.getProperty("uploads.dir"));
	}

	@Test
	public void probesTheEnvironment() {
		assertEquals("H2", EnvironmentUtil.getDatabaseServerId());
		assertEquals("jdbc", EnvironmentUtil.getTransactionManager());
		assertTrue(EnvironmentUtil.isJetty());
		assertFalse(EnvironmentUtil.isTomcat());
		// The context path "/demo" comes back without its leading slash.
		assertEquals("demo", ContextUtil.getContext());
	}

	private static URL write(String dir, String properties) throws Exception {
		File folder = new File(tmp.getRoot(), dir);
		// Properties files are read as ISO-8859-1, so they are written in that encoding.
		FileUtils.writeStringToFile(new File(folder, "application.properties"), properties, "ISO-8859-1");
		return folder.toURI().toURL();
	}

	private static void waitFor(String event) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about five seconds in all; the assertion message
		// prints every event recorded.
		for (int i = 0; i < 100 && !EVENTS.contains(event); i++) {
			Thread.sleep(50);
		}
		assertTrue(EVENTS.toString(), EVENTS.contains(event));
	}
}
