/*
 * Reads every plugin-context.xml on the classpath once, when the singleton is created, and turns
 * each plugin element into a PluginPriority holding a new instance of its context class. Plugins
 * marked before-startup go to one list and the rest to another. The getters hand out a
 * priority-sorted copy, which the startup listener runs through.
 */
package com.valsatra.framework.context.plugin;

import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

public class PluginContextHelper {
	private static final String SERVICE_PLUGIN_CONFIG = "classpath*:plugin/context/plugin-context.xml" ;
	private static final Log LOG = LogFactory.getLog(PluginContextHelper.class) ;

	private List<PluginPriority> BEFORE_STARTUPS = new ArrayList<PluginPriority>() ;

	private List<PluginPriority> NORMAL_PLUGINS = new ArrayList<PluginPriority>() ;

	private static final PluginContextHelper me = new PluginContextHelper() ;

	public static PluginContextHelper getInstance() {
		return me ;
	}

	private PluginContextHelper() {
		loadPluginContexts() ;
	}

	public List<PluginPriority> getBeforeStartupPlugins() {
		return getPluginsSortByPriority(BEFORE_STARTUPS) ;
	}

	public List<PluginPriority> getNormalStartupPlugins() {
		return getPluginsSortByPriority(NORMAL_PLUGINS) ;
	}

	/**
	 * Each call builds a new list, so callers may clear it. Arrays.sort on objects is stable, so
	 * plugins with equal priority keep their load order. For priorities 1000, 10 and 500 the
	 * result is 10, 500, 1000.
	 */
	private List<PluginPriority> getPluginsSortByPriority(
			List<PluginPriority> values) {
		List<PluginPriority> plugins = new ArrayList<PluginPriority>() ;
		PluginPriority[] pps = new PluginPriority[values.size()] ;
		values.toArray(pps) ;
		Arrays.sort(pps, new PluginPriorityComparator()) ;
		for (PluginPriority p : pps) {
			plugins.add(p) ;
		}
		return plugins ;
	}

	private void loadPluginContexts() {
		try {
			Resource[] resources = Resources
					.getResources(SERVICE_PLUGIN_CONFIG) ;
			// An exception from one resource is caught outside the loop, so resources after it are
			// not read.
			if (resources != null) {
				for (Resource resource : resources) {
					unmarshall(resource.getInputStream(), resource.getURI()) ;
				}
			}
		}  catch (Exception ex) {
			LOG.warn(ex) ;
		}
	}

	private void unmarshall(InputStream instream, URI path) {
		if (instream == null) {
			LOG.warn(new StringBuilder(
					"PluginContextHelper InputStream is null(").append(path)
					.append(")!").toString()) ;
			return ;
		}
		try {
			SAXBuilder builder = new SAXBuilder() ;
			// 从本地资源解析DTD
			builder.setEntityResolver(new PluginContextEntityResolver()) ;
			Document doc = builder.build(instream) ;
			Element root = doc.getRootElement() ;
			List<Element> modules = root
					.getChildren("plugin") ;
			for (Element element : modules) {
				String name = element.getAttributeValue("name") ;
				// Missing attributes default to before-startup false, priority 1000 and async
				// true.
				boolean beforeStartUp = "true"
						.equalsIgnoreCase(element.getAttributeValue(
								"before-startup", "false")) ;
				// A non-numeric priority throws outside the inner try, which ends this file's
				// remaining plugins and logs a warning.
				int priority = Integer.parseInt(element.getAttributeValue(
						"priority", "1000")) ;
				String contextClass = element.getAttributeValue("context-class") ;
				// A class that cannot be loaded, instantiated or cast is logged, and only that
				// plugin is skipped.
				try {
					PluginPriority plugin = new PluginPriority(
							(PluginContext) Class.forName(contextClass)
									.newInstance(), priority) ;
					plugin.setAsync(StringUtils
							.equalsIgnoreCase("true", element
									.getAttributeValue("async", "true"))) ;
					if (beforeStartUp) {
						BEFORE_STARTUPS.add(plugin) ;
					} else {
						NORMAL_PLUGINS.add(plugin) ;
					}
				} catch (Exception e) {
					LOG.fatal(new StringBuilder(String.valueOf(name))
							.append("'s Context Class can't init:ERROR")
							.toString(), e) ;
				}
			}
		} catch (Exception ex) {
			LOG.warn(
					String.format("PluginContextHelper's unmarshall ERROR[path=%s]:", path), ex) ;
		} finally {
			// The stream is closed on every path, including parse failures.
			if (instream != null) {
				try {
					instream.close() ;
				} catch (Exception e) {
				}
			}
		}
	}
}
