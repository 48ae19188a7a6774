package com.valsatra.framework.orm.mybatis;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * Job 7: in develop mode a changed *-mapper.xml answers with its new SQL. A temporary directory
 * put on the classpath before the first lookup holds the develop-mode properties and the mapper.
 */
public class MybatisReloadTest extends ServiceTestCase {
	private static final String MAPPER = "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"mybatis-3-mapper.dtd\">"
			+ "<mapper namespace=\"mb.reload\"><select id=\"mbReloaded\" resultType=\"string\">SELECT '%s'</select></mapper>";

	public void testChangedMapperReloaded() throws Exception {
		File dir = Files.createTempDirectory("mb").toFile();
		File mapper = new File(dir, "plugin/mybatis/mbreload-mapper.xml");
		FileUtils.write(new File(dir, "application.properties"),
				"application.devMode=true\nmybatis.reload=true\nmybatis.reload.time=1\n", "UTF-8");
		FileUtils.write(mapper, String.format(MAPPER, "old"), "UTF-8");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, loader));
		try {
			assertTrue(ApplicationConfigure.isDevelopMode());
		} finally {
			thread.setContextClassLoader(loader);
		}
		super.setUp();
		try {
			assertEquals("old", MybatisExtensionTest.dao().queryData("mb.reload.mbReloaded", null));
			FileUtils.write(mapper, String.format(MAPPER, "changed"), "UTF-8");
			Object value = null;
			for (int i = 0; i < 50 && !"changed".equals(value); i++) {
				Thread.sleep(200);
				try {
					value = MybatisExtensionTest.dao().queryData("mb.reload.mbReloaded", null);
				} catch (RuntimeException inReload) {
					// the statement is missing while the task parses the file again
				}
			}
			assertEquals("changed", value);
		} finally {
			FileUtils.deleteDirectory(dir);
		}
	}

	@Override
	protected void setUp() {
	}
}
