package com.valsatra.framework.config;

import com.valsatra.framework.init.InitTables;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.PropertyExpander;
import com.valsatra.framework.utils.StringUtils;
import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.core.io.Resource;

/**
 * 应用程序配置工具类
 * 
 */
public class ApplicationConfigure {

	private static String default_config = "com/valsatra/framework/config/application.properties";
	private static String custom_config = "classpath*:application.properties";

	private static Properties config = new Properties();
	private static Log log = LogFactory.getLog(ApplicationConfigure.class);

	/**
	 * 是否开发模式
	 */
	private static boolean developMode = false;

	private static String relativeContextURL = "";
	private static String absoluteContextURL = "";

	static {
		// Later loads overwrite earlier keys, so precedence is: built-in defaults, then classpath
		// copies outside WEB-INF, then one WEB-INF copy last, which wins.
		String key = null;
		try {
			InputStream is = Resources.getResourceAsStream(default_config);
			config.load(is);
			IOUtils.closeQuietly(is);

			Resource[] resList = Resources.getResources(custom_config);
			Resource lastLoadRes = null;
			for (Resource res : resList) {
				if (res == null || !res.exists()) {
					System.out
							.println("No custom properties file found in classpath");
				} else {
					// A path containing "WEB-INF" (not at index 0) and no "jar" anywhere is
					// deferred. If several match, only the last one seen is loaded.
					if (res.getURL().getPath().indexOf("WEB-INF") > 0
							&& res.getURL().getPath().indexOf("jar") == -1) {
						lastLoadRes = res;
					} else {
						is = res.getInputStream();
						if (is != null) {
							config.load(is);
							System.out
									.println(String
											.format("Successfully loaded custom properties[%s] file from classpath %s",
													custom_config,
													res.getURI()));
							IOUtils.closeQuietly(is);
						}
					}
				}
			}

			if (lastLoadRes != null && lastLoadRes.exists()) {
				is = lastLoadRes.getInputStream();
				if (is != null) {
					config.load(is);
					System.out
							.println(String
									.format("Successfully loaded last custom properties[%s] file from classpath %s",
											custom_config, lastLoadRes.getURI()));
					IOUtils.closeQuietly(is);
				}
			}

			// expand system properties in the properties listed by
			// config.expandedProperties
			String expandedPropertiesDef = (String) config
					.get("config.expandedProperties");
			// Expansion runs after every file is loaded, so it applies to overridden values. Names
			// are comma-separated and trimmed; names with no value are skipped.
			if (expandedPropertiesDef != null) {
				String[] expandedProperties = expandedPropertiesDef.split(",");
				for (int i = 0; i < expandedProperties.length; i++) {
					String propName = expandedProperties[i].trim();
					String initialValue = (String) config.get(propName);
					if (initialValue != null) {
						String expandedValue = PropertyExpander
								.expandSystemProperties(initialValue);
						config.put(propName, expandedValue);
					}
				}
			}

			// INIT LOG4J
			PropertyConfigurator.configure(getPropertiesStartingWith("log4j."));
			if (log.isDebugEnabled()) {
				log.debug("Config looks like this ...");
				Enumeration keys = config.keys();
				while (keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					log.debug(key + "=" + config.getProperty(key));
				}
			}

			LogUtil.setLevel(Level.toLevel(getProperty("VALSATRALog.level",
					"INFO")));

			// Any exception in this block is logged and the remaining steps are skipped. The
			// devMode lookup below still runs because it sits outside the try.
			InitTables.init();
		} catch (Exception e) {
			log.error("ApplicationConfigure.load properties exists error:", e);
		}

		developMode = getBooleanProperty("application.devMode");
	}

	public static boolean isDevelopMode() {
		return developMode;
	}

	/**
	 * Gets the boolean value of the property. If the property does not exist, the default value is false.
	 * 
	 * @param name
	 *            the property name
	 * @return the boolean value of the property
	 */
	public static boolean getBooleanProperty(String name) {
		return getBooleanProperty(name, false);
	}

	/**
	 * Gets the boolean value of the property. If the property does not exist, the default value is returned.
	 * 
	 * @param name
	 *            the property name
	 * @param defaultValue
	 *            the default value to use if property doesn't exist
	 * @return the boolean value of the property
	 */
	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		// Only "true" in any letter case gives true. Any other present value gives false, not the
		// default.
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return new Boolean(value).booleanValue();
	}

	/**
	 * Gets the int value of the property. If the property does not exist, the default value is 0.
	 * 
	 * @param name
	 *            the property name
	 * @return the int value of the property
	 */
	public static int getIntProperty(String name) {
		return getIntProperty(name, 0);
	}

	/**
	 * Gets the int value of the property. If the property does not exist, the default value is returned.
	 * 
	 * @param name
	 *            the property name
	 * @param defaultValue
	 *            the default value to use if property doesn't exist
	 * @return the int value of the property
	 */
	public static int getIntProperty(String name, int defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		// A non-numeric value throws NumberFormatException instead of returning the default.
		return new Integer(value).intValue();
	}

	/**
	 * Returns the comma-separated value for the given key as a list.
	 * 
	 * @param key
	 *            Key to search for.
	 * @return Values that were stored with the key, or an empty list.
	 */
	public static List<String> getListProperty(String key) {
		String value = getProperty(key);

		if (value == null) {
			return Collections.emptyList();
		}

		return StringUtils.toList(value, ",");
	}

	/**
	 * Returns a new copy holding only the matching keys.
	 */
	public static Properties getPropertiesStartingWith(String startingWith) {
		Properties props = new Properties();
		Enumeration it = config.keys();

		while (it.hasMoreElements()) {
			String key = (String) it.nextElement();

			if (key.startsWith(startingWith)) {
				props.put(key, config.get(key));
			}
		}

		return props;
	}

	/**
	 * Returns the value for the given key.
	 * 
	 * @param key
	 *            Key to search for.
	 * @return Value that was stored with the key.
	 */
	public static String getProperty(String key) {
		log.debug("Fetching property [" + key + "="
				+ config.getProperty(key) + "]");
		// Values are trimmed; a missing key stays null.
		String value = config.getProperty(key);
		return value == null ? value : value.trim();
	}

	/**
	 * Returns the value for the given key, or a default if none exists
	 * 
	 * @param key
	 *            Key to search for.
	 * @param defaultValue
	 *            The default value to be returned if none exists for the key.
	 * @return Value that was stored with the key, or the default if none
	 */
	public static String getProperty(String key, String defaultValue) {
		log.debug("Fetching property [" + key + "="
				+ config.getProperty(key) + ",defaultValue="
				+ defaultValue + "]");
		String value = getProperty(key);
		return value == null ? defaultValue : value.trim();
	}

	/**
	 * Each list item is "key|value", split at the first "|" only. For example, "a|x|y" maps "a" to
	 * "x|y". Keys come out sorted, and a repeated key keeps its last value. An absent property
	 * gives an empty map.
	 */
	public final static Map<String, String> getStringMap(final String name) {
		if (config.containsKey(name)) {
			List<String> list = ApplicationConfigure.getListProperty(name);
			if (list != null) {
				Map<String, String> temp = new TreeMap<String, String>();
				for (final String key : list) {
					String[] key_value = key.split("\\|", 2);
					temp.put(key_value[0], key_value[1]);
				}
				return temp;
			}
		}
		return new TreeMap<String, String>();
	}

	/**
	 * Returns the config keys
	 * 
	 * @return Enumeration
	 */
	public static Enumeration keys() {
		return config.keys();
	}

	public static void setTestEnvironment(boolean test) {
		config.setProperty("environment.test", Boolean.toString(test));
	}

	public static boolean isTestEnvironment() {
		return getBooleanProperty("environment.test");
	}

	public static void setUploadsDir(String path) {
		String confPath = config.getProperty("uploads.dir");
		// The path replaces the value only while it is still the literal placeholder. Any value
		// set explicitly in configuration is kept.
		if ("${webapp.context}".equals(confPath)) {
			config.setProperty("uploads.dir", path);
		}
	}

	/**
	 * Returns the live Properties, so changes are seen by every caller of this class.
	 */
	public static Properties getConfig() {
		return config;
	}

	public static String getRelativeContextURL() {
		return relativeContextURL;
	}

	public static void setRelativeContextURL(String relativeContextURL) {
		ApplicationConfigure.relativeContextURL = relativeContextURL;
	}

	public static String getAbsoluteContextURL() {
		return absoluteContextURL;
	}

	public static void setAbsoluteContextURL(String absoluteContextURL) {
		ApplicationConfigure.absoluteContextURL = absoluteContextURL;
	}
}
