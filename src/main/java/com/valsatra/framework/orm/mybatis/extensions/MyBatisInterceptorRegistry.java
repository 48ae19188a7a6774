/*
 * Scans an extension point once for MyBatis interceptor class names and hands the resulting list
 * out through a static getter. The singleton ME is built during class initialization, and its
 * constructor runs the scan, so the list is filled before any caller can read it. An entry is kept
 * only if its class attribute is non-blank, it is not marked develop-only outside develop mode,
 * its class loads and implements Interceptor, and its name is not already listed. Declaration
 * order is kept, and only names are stored; XMLConfigBuilderExtensionHelper resolves and
 * instantiates them.
 */
package com.valsatra.framework.orm.mybatis.extensions;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.utils.extensions.ConfigurationElement;
import com.valsatra.framework.utils.extensions.ExtensionPointUtil;

import freemarker.template.utility.ClassUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.plugin.Interceptor;

/**
 * 
 * MyBatis插件注册 <br>
 * 扫描到的MyBatis拦截器，统一注册在此处。
 * 
 */
public class MyBatisInterceptorRegistry {
	private static final Log LOG = LogFactory
			.getLog(MyBatisInterceptorRegistry.class);

	private static final String EXTENSION_POINT = "org.apache.mybatis.interceptors";
	private static final String INTERCEPTOR = "interceptor";
	private static final String CLASS = "class";

	/**
	 * Built in the static initializer, so the constructor's scan runs the first time the class is
	 * touched, and only then.
	 */
	private static final MyBatisInterceptorRegistry ME = new MyBatisInterceptorRegistry();

	/**
	 * Fully qualified class names in declaration order, with duplicates excluded by the contains
	 * check in the scan.
	 */
	private final List<String> INTERCEPTORS = new ArrayList<String>();

	private MyBatisInterceptorRegistry() {
		registryInterceptors();
	}

	/**
	 * 获得已经注册的MyBatis插件
	 * 
	 * @return 已经注册的MyBatis插件
	 */
	private List<String> get() {
		return this.INTERCEPTORS;
	}

	/**
	 * A non-empty result is the internal list itself rather than a copy, so a caller that adds to
	 * it changes the registry. An empty result is the shared immutable empty list.
	 */
	public static List<String> getINTERCEPTORS() {
		List<String> registered = ME.get();
		if (registered == null || registered.isEmpty()) {
			return Collections.emptyList();
		}
		return registered;
	}

	/**
	 * 通过扩展点，注册MyBatis拦截器<br>
	 * 编写扩展点配置，来注册MyBatis的自定义拦截器
	 * 
	 * <pre>
	 * &lt;extension
	 *      id="org.apache.mybatis.interceptors"
	 *      point="org.apache.mybatis.interceptors"&gt;
	 *  &lt;interceptor class="com.valsatra.plugin.mybatis.extensions.InterceptorImplOne" /&gt;
	 *  &lt;interceptor class="com.valsatra.plugin.mybatis.extensions.InterceptorImplTwo" /&gt;
	 *  &lt;!--
	 *      这个仅是用作开发模式时使用，实现可以通过调试日志来观测SQL语句。
	 *      &lt;interceptor class="com.valsatra.plugin.mybatis.extensions.InterceptorImplToDebugSQL" develop-mode="true" /&gt;
	 *   --&gt;
	 * &lt;/extension&gt;
	 * </pre>
	 * 
	 */
	private void registryInterceptors() {
		// A class that cannot be loaded is skipped. Any other exception ends the scan; entries
		// added before it stay registered and later ones are dropped.
		try {
			ConfigurationElement[] interceptors = ExtensionPointUtil
					.getConfigurationElementsFor(EXTENSION_POINT, INTERCEPTOR);

			// A null or empty element array leaves the list empty, and getINTERCEPTORS then
			// returns the immutable empty list.
			if (interceptors == null || interceptors.length == 0) {
				return;
			}

			for (ConfigurationElement interceptor : interceptors) {
				String interceptorClass = interceptor
						.getAttributeValue(CLASS);

				if (StringUtils.isBlank(interceptorClass)) {
					continue;
				}

				// develop-mode defaults to "false" when absent, so only an explicit true, in any
				// letter case, marks an entry as develop-only. Such entries are kept only while
				// ApplicationConfigure reports develop mode.
				if (!ApplicationConfigure.isDevelopMode()
						&& "true".equalsIgnoreCase(interceptor
								.getAttributeValue("develop-mode", "false"))) {
					LOG.info(String
							.format("interceptor (%s) is for develop environment,skipped.",
									interceptorClass));
					continue;
				}

				Class<?> clazz;
				try {
					clazz = ClassUtil.forName(interceptorClass);
				} catch (ClassNotFoundException ex) {
					LOG.warn(String.format("interceptor (%s) can't be loaded,skipped.", interceptorClass), ex);
					continue;
				}

				// Checked after loading, so a class that loads but is not an Interceptor is
				// dropped here instead of failing at the cast when it is instantiated.
				if (!Interceptor.class.isAssignableFrom(clazz)) {
					LOG.warn(String
							.format("interceptor (%s) is not implements %s,skipped.",
									interceptorClass,
									Interceptor.class.getName()));
					continue;
				}

				// Duplicates are matched by exact string, so the first declaration wins and later
				// ones are only logged.
				if (INTERCEPTORS.contains(interceptorClass)) {
					LOG.warn(String
							.format("interceptor (%s) is already registried,skipped.",
									interceptorClass));
					continue;
				}

				INTERCEPTORS.add(interceptorClass);
			}
		} catch (Exception ex) {
			LOG.error(
					"MyBatisInterceptorRegistry.registryInterceptors exits error:",
					ex);
		}
	}
}
