package com.valsatra.framework.orm.mybatis.extensions;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.orm.mybatis.mapper.AnnotationMapperHelper;
import com.valsatra.framework.orm.mybatis.mapper.Mapper;
import com.valsatra.framework.orm.mybatis.mapper.MapperXMLConfigureHelper;
import com.valsatra.framework.utils.env.EnvironmentUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;

/**
 * 解析MyBatis配置文件的扩展
 * 
 * 
 */
public class XMLConfigBuilderExtensionHelper {
	private static final Log log = LogFactory
			.getLog(XMLConfigBuilderExtensionHelper.class);

	/**
	 * MyBatis的Mapper配置文件
	 */
	private static final String CONFIGURE_LOC = "classpath*:plugin/mybatis/*-mapper.xml";

	private static final String DB_CONFIGURE = "classpath*:plugin/mybatis/%s/*.xml";

	public static void parseJavassist(Configuration configuration)
			throws Throwable {
		// Without an environment every step is skipped, including the interceptors and the
		// MybatisAssistant registration.
		if (configuration.getEnvironment() == null) {
			return;
		}

		if (ApplicationConfigure.isDevelopMode()) {
			log.info("Registring myBatis's plugins...");
		}

		// 加载系统软件配置过程中，注册的MyBatis插件。
		List<String> interceptors = MyBatisInterceptorRegistry.getINTERCEPTORS();
		// Each name goes through the type alias registry, so either an alias or a full class name
		// resolves. newInstance needs an accessible no-arg constructor. This loop sits outside the
		// try, so its exceptions leave parseJavassist without the fatal log.
		for (String interceptor : interceptors) {
			Interceptor interceptorInstance = (Interceptor) resolveClass(
					interceptor, configuration).newInstance();
			configuration.addInterceptor(interceptorInstance);
		}

		try {
			LogUtil.info("MyBatis Mapper Configuration Parsing...");

			Collection<Mapper> mappers = MapperXMLConfigureHelper.getInstance()
					.getMappers();

			// 加载写插件配置文件的插件，系统由配置文件来加载数据库Mapper配置到系统初始化时连接的数据库。
			if (mappers != null && !mappers.isEmpty()) {
				LogUtil.info("Loading myBatis's Mapper from classpath [in jar file]...");
				for (Mapper mapper : mappers) {
					if (ApplicationConfigure.isDevelopMode()) {
						LogUtil.debug(String
								.format("parsing mapper file [%s]",
										Resources.getResource(mapper.getSrc())
												.getURI()));
					}

					InputStream is = null;
					try {
						is = Resources.getResourceAsStream(mapper.getSrc());
						XMLMapperBuilder mapperParser = new XMLMapperBuilder(is,
								configuration, mapper.getSrc(),
								configuration.getSqlFragments());
						mapperParser.parse();
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
			}

			// clear discards the helper's map once its entries are parsed, so a later getMappers
			// call returns an empty set and these files are not parsed again through it.
			MapperXMLConfigureHelper.getInstance().clear();
			// Framework's data access module for all DBMS
			parseMapper(Resources.getResources(CONFIGURE_LOC), configuration);

			// 根据数据库环境加载指定的SQL
			String db = EnvironmentUtil.getDatabaseServerId();
			if (StringUtils.isNotBlank(db)) {
				parseMapper(Resources.getResources(String.format(DB_CONFIGURE,
						db.toLowerCase())), configuration);
			}

			LogUtil.info("MyBatis Mapper Configuration Parsed.");
		} catch (Throwable ex) {
			log.fatal("Error[Loading myBatis's Mapper from classpath]:", ex);
			// Rethrown so the caller of XMLConfigBuilder.parse sees the failure. Annotated mappers
			// and the MybatisAssistant registration are then not reached.
			throw ex;
		}

		// Mapper 接口类注解方式的SQL定义配置解析
		Set<Class<?>> mappers = AnnotationMapperHelper.getInstance()
				.getMappers();
		if (mappers != null && !mappers.isEmpty()) {
			for (Class<?> mapper : mappers) {
				configuration.addMapper(mapper);
			}
		}

		// Runs last, so MybatisAssistant only ever exposes a configuration whose interceptors and
		// mappers have all been added.
		MybatisAssistant.getAssistant().setConfiguration(configuration);
	}

	/**
	 * A null array parses nothing, and resources that do not exist are skipped silently. Each
	 * file's URL path is passed to XMLMapperBuilder as its resource name.
	 */
	private static void parseMapper(Resource[] resources,
			Configuration configuration) throws IOException {
		if (resources == null) {
			return;
		}
		for (Resource resource : resources) {
			if (resource.exists()) {
				if (ApplicationConfigure.isDevelopMode()) {
					log
							.info(String.format("parsing mapper file [%s]",
									resource.getURL().getPath()));
				}

				// Load SQL Mappers
				InputStream is = null;
				try {
					is = resource.getInputStream();
					XMLMapperBuilder mapperParser = new XMLMapperBuilder(is,
							configuration, resource.getURL().getPath(),
							configuration.getSqlFragments());
					mapperParser.parse();
				} finally {
					if (is != null) {
						IOUtils.closeQuietly(is);
					}
				}
			}
		}
	}

	/**
	 * Any failure inside resolveAlias is wrapped in MyBatis's BuilderException, with the original
	 * exception kept as its cause.
	 */
	private static Class<?> resolveClass(String alias, Configuration configuration) {
        if (alias == null) { return null; }
        try {
          return configuration.getTypeAliasRegistry().resolveAlias(alias);
        } catch (Exception e) {
          throw new BuilderException("Error resolving class . Cause: " + e, e);
        }
      }
}
