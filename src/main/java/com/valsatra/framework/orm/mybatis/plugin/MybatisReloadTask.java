/*
 * Rechecks every mapper XML matching the classpath pattern. For each file whose size-and-time
 * string differs from the recorded one, it removes that file's entries from the MyBatis
 * Configuration by reflection and parses the file again. Removal must come first, because
 * Configuration's maps reject an id already present and the builder skips a resource already
 * listed as loaded. Each id is removed both bare and prefixed with the mapper namespace, since
 * Configuration stores entries under both forms.
 */
package com.valsatra.framework.orm.mybatis.plugin;

import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.executor.keygen.SelectKeyGenerator;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.core.io.Resource;

public class MybatisReloadTask implements Runnable {
	private static final String CONFIGURE_LOC = "classpath*:plugin/mybatis/*-mapper.xml";

	private HashMap<String, String> fileMapping = new HashMap<String, String>();

	/**
	 * Resolved when the task is constructed, so the SqlSessionFactory must already be registered
	 * in ServiceContext at that point.
	 */
	private final SqlSessionFactory factory = ServiceContext.get(SqlSessionFactory.class);

	private final Configuration configuration = factory.getConfiguration();

	public MybatisReloadTask(HashMap<String, String> fileMapping) {
		super();
		this.fileMapping = fileMapping;
	}

	@Override
	public void run() {
		try {
			LogUtil.debug("load configPath:" + CONFIGURE_LOC);
			Resource[] resources = Resources.getResources(CONFIGURE_LOC);
			LogUtil.debug("resource length:" + resources.length);
			for (Resource resource : resources) {
				String name = resource.getURL().getPath();
				LogUtil.debug(name);
				// A file not seen at startup yields null here, so it counts as changed and is
				// loaded.
				String value = fileMapping.get(name);
				String current = getValue(resource);

				if (!current.equals(value)) {
					// The new version is stored before reloading, so a file whose reload fails is
					// not retried until it changes again.
					fileMapping.put(name, current);
					System.out.println("INFO:reload mybatis mapper：" + name);
					reloadMapper(resource);
				}
			}
		} catch (Exception e) {
			// Catching everything keeps the scheduled task alive, since an exception escaping run
			// would stop all later executions.
			e.printStackTrace();
		}
	}

	public void reloadMapper(Resource resource) {
		InputStream inputStream = null;
		InputStream parserStream = null;
		try {
			inputStream = resource.getInputStream();
			// Two streams are opened because the XPathParser consumes one to read ids before
			// XMLMapperBuilder reads the other.
			parserStream = resource.getInputStream();
			// 首先clear
			Class<?> classConfig = configuration.getClass();
			// This key matches the resource name passed to XMLMapperBuilder below, which records
			// it as loaded during parse.
			clearSet(classConfig, configuration, "loadedResources", resource.getURL().getPath());

			XPathParser parser = new XPathParser(parserStream, true, configuration.getVariables(),
					new XMLMapperEntityResolver());
			String namespace = parser.evalNode("/mapper").getStringAttribute("namespace");

			// Each pair maps an XML element name to the Configuration field holding its entries.
			String[][] elementMaps = { { "sql", "sqlFragments" }, { "resultMap", "resultMaps" },
					{ "parameterMap", "parameterMaps" } };
			for (String[] elementMap : elementMaps) {
				for (XNode element : parser.evalNode("/mapper").evalNodes(elementMap[0])) {
					clearMap(classConfig, configuration, elementMap[1], element.getStringAttribute("id"));
					clearMap(classConfig, configuration, elementMap[1],
							namespace + "." + element.getStringAttribute("id"));
					// An inline association, collection or case registers a result map of its own
					// under a generated id.
					for (XNode nested : element.evalNodes(".//association|.//collection|.//case")) {
						clearMap(classConfig, configuration, "resultMaps",
								namespace + "." + nested.getValueBasedIdentifier());
					}
				}
			}
			if (parser.evalNode("/mapper/cache") != null) {
				// The namespace's cache is dropped so that parsing the cache element again does
				// not hit an existing id.
				clearMap(classConfig, configuration, "caches", namespace);
			}

			List<XNode> contextNodes = parser.evalNode("/mapper").evalNodes("select|insert|update|delete");
			for (XNode context : contextNodes) {
				// A <selectKey> adds a statement and a key generator under id!selectKey.
				String selectKey = context.getStringAttribute("id") + SelectKeyGenerator.SELECT_KEY_SUFFIX;
				clearMap(classConfig, configuration, "mappedStatements", context.getStringAttribute("id"));
				clearMap(classConfig, configuration, "mappedStatements", selectKey);
				clearMap(classConfig, configuration, "keyGenerators", selectKey);

				clearMap(classConfig, configuration, "mappedStatements",
						namespace + "." + context.getStringAttribute("id"));

				clearMap(classConfig, configuration, "mappedStatements", namespace + "." + selectKey);

				clearMap(classConfig, configuration, "keyGenerators", namespace + "." + selectKey);

			}

			// 重新解析 mapper 文件
			XMLMapperBuilder mapperParser = new XMLMapperBuilder(inputStream, configuration,
					resource.getURL().getPath(), configuration.getSqlFragments());

			// Parsing re-adds the statements, result maps and fragments, and the loaded-resource
			// entry for this path.
			mapperParser.parse();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				IOUtils.closeQuietly(inputStream);
			if (parserStream != null)
				IOUtils.closeQuietly(parserStream);
		}
	}

	private void clearMap(Class<?> classConfig, Configuration configuration, String fieldName, String id)
			throws Exception {
		// A null id, such as from an element lacking an id attribute, is skipped. An unknown field
		// name throws NoSuchFieldException, which reloadMapper catches.
		if (id != null) {
			Field field = classConfig.getDeclaredField(fieldName);
			field.setAccessible(true);
			Map mapConfig = (Map) field.get(configuration);
			mapConfig.remove(id);
		}
	}

	private void clearSet(Class<?> classConfig, Configuration configuration, String fieldName, String id)
			throws Exception {
		Field field = classConfig.getDeclaredField(fieldName);
		field.setAccessible(true);
		Set setConfig = (Set) field.get(configuration);
		// The set removes by equality, so the id must be the exact path string used at load time.
		setConfig.remove(id);
	}

	private String getValue(Resource resource) throws IOException {
		String contentLength = String.valueOf(resource.contentLength());
		String lastModified = String.valueOf(resource.lastModified());
		// Length followed by modification time as digits: for example, 512 bytes at time 9000 give
		// 5129000.
		return new StringBuilder(contentLength).append(lastModified).toString();
	}
}
