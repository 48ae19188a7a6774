/*
 * Checks that, in develop mode, rewriting a mapper file on disk makes later queries return the
 * result of the new SQL. setUp builds a temporary directory once per JVM, holding develop-mode
 * properties and two mappers, and checks the develop flag while that directory sits in front of
 * the context class loader. Only then does the base class start the services. Each test first
 * queries the old text, then rewrites the mapper through write. It then lets poll repeat the query
 * until the expected value arrives or about ten seconds pass.
 */
package com.valsatra.framework.orm.mybatis;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/**
 * In develop mode a changed *-mapper.xml answers with its new SQL. A temporary directory
 * put on the classpath before the first lookup holds the develop-mode properties and the mappers.
 */
public class MybatisReloadTest extends ServiceTestCase {
	private static final String DOCTYPE = "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"mybatis-3-mapper.dtd\">";

	/**
	 * The %s is filled by String.format in write, so the select returns whatever text was written:
	 * 'old' after setUp, 'changed' after the test rewrites it.
	 */
	private static final String MAPPER = DOCTYPE
			+ "<mapper namespace=\"mb.reload\"><select id=\"mbReloaded\" resultType=\"string\">SELECT '%s'</select></mapper>";

	/**
	 * %1$s appears twice, in the sql fragment and in the selectKey, so one format argument sets
	 * both; greet with v = x gives 'old:x' after setUp. The file also carries a cache element and
	 * a result map with a nested association, so those are parsed again on every reload.
	 */
	private static final String FRAGMENT_MAPPER = DOCTYPE + "<mapper namespace=\"mb.frag\"><cache/><resultMap id=\"unused\" type=\"map\">"
			+ "<association property=\"inner\" javaType=\"map\"><result property=\"b\" column=\"B\"/></association></resultMap>"
			+ "<sql id=\"who\">'%1$s:' || #{v}</sql><select id=\"greet\" resultType=\"string\">SELECT <include refid=\"who\"/></select>"
			+ "<insert id=\"add\"><selectKey keyProperty=\"key\" resultType=\"string\" order=\"BEFORE\">SELECT '%1$s'</selectKey>"
			+ "INSERT INTO CORE_ITEM (id, name) VALUES (7, #{key})</insert></mapper>";

	/**
	 * Shared by all test methods so setUp builds the directory and classpath only once; null means
	 * not built yet.
	 */
	private static File dir;

	public void testChangedMapperReloaded() throws Exception {
		assertEquals("old", MybatisExtensionTest.dao().queryData("mb.reload.mbReloaded", null));
		write("mbreload-mapper.xml", MAPPER, "changed");
		// The reload happens in the background, so a query right after writing can still see the
		// old statement; poll retries until the new text appears.
		assertEquals("changed", poll("changed", () -> MybatisExtensionTest.dao().queryData("mb.reload.mbReloaded", null)));
	}

	public void testMapperWithFragmentAndSelectKeyReloaded() throws Exception {
		assertEquals("old:x", MybatisExtensionTest.dao().queryData("mb.frag.greet", "x"));
		write("mbfrag-mapper.xml", FRAGMENT_MAPPER, "changed");
		assertEquals("changed:x", poll("changed:x", () -> MybatisExtensionTest.dao().queryData("mb.frag.greet", "x")));
		Map<String, Object> item = new HashMap<String, Object>();
		// The selectKey runs BEFORE the INSERT and puts its text into the key entry of the map, so
		// 'changed' shows the reloaded selectKey replaced the old one.
		MybatisExtensionTest.dao().insert("mb.frag.add", item);
		assertEquals("changed", item.get("key"));
	}

	/**
	 * FileUtils creates the plugin/mybatis folders as needed; every mapper of this test lives
	 * there, under the temporary directory.
	 */
	private static void write(String mapper, String format, String text) throws Exception {
		FileUtils.write(new File(dir, "plugin/mybatis/" + mapper), String.format(format, text), "UTF-8");
	}

	private static Object poll(String expected, Callable<Object> query) throws Exception {
		Object value = null;
		// At most 50 tries 200 ms apart, about 10 seconds, ending early once the value equals
		// expected. If it never does, the last value, possibly null, is returned and the caller's
		// assertEquals fails on it.
		for (int i = 0; i < 50 && !expected.equals(value); i++) {
			Thread.sleep(200);
			try {
				value = query.call();
			} catch (RuntimeException inReload) {
				// the statement is missing while the task parses the file again
			}
		}
		return value;
	}

	@Override
	protected void setUp() throws Exception {
		if (dir != null) {
			return;
		}
		dir = Files.createTempDirectory("mb").toFile();
		// Removed only when the JVM exits, so the directory stays for every test in the run.
		FileUtils.forceDeleteOnExit(dir);
		FileUtils.write(new File(dir, "application.properties"),
				"application.devMode=true\nmybatis.reload=true\nmybatis.reload.time=1\n", "UTF-8");
		write("mbreload-mapper.xml", MAPPER, "old");
		write("mbfrag-mapper.xml", FRAGMENT_MAPPER, "old");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The temporary directory is searched first, so its application.properties is the one read
		// by the develop-mode lookup that the assertion below triggers.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, loader));
		try {
			assertTrue(ApplicationConfigure.isDevelopMode());
		} finally {
			// Restored in finally so a failed assertion does not leave the temporary loader
			// installed.
			thread.setContextClassLoader(loader);
		}
		// Base setup runs after develop mode is settled, so the services it starts see the reload
		// settings.
		super.setUp();
	}
}
