/*
 * Loads cache settings from plugin XML files on the classpath when the servlet context starts.
 * Each child element under a file's root is passed to a CacheParser, whose class name is read from
 * configuration under "cache.parser." plus the element name. A failing resource lookup or stream
 * open ends the scan, a broken file is skipped, and a failing parser skips only its element.
 */
package com.valsatra.framework.cache.plugin;

import com.valsatra.framework.cache.parser.CacheParser;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.plugin.PluginContext;
import com.valsatra.framework.context.plugin.PluginContextEntityResolver;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

public class CachePlugin implements PluginContext {
	/**
	 * Files matching this pattern are parsed before the "-cache.xml" files, so their parsers run
	 * first.
	 */
	private static final String SERVICE_PLUGIN_CONFIG = "classpath*:plugin/cache/*-cache-context.xml";
	private static final String CUSTOM_PLUGIN_CONFIG = "classpath*:plugin/cache/*-cache.xml";
	/**
	 * An element named x looks up the property "cache.parser.x".
	 */
	private static final String CACHE_PREFIX = "cache.parser.";

	@Override
	public void start(ServletContext servletContext) {
		this.loadPluginContexts();
	}

	@Override
	public void stop(ServletContext servletContext) {
	}

	private void loadPluginContexts() {
		try {
			Resource[] serviceResources = Resources
					.getResources(SERVICE_PLUGIN_CONFIG);
			if (serviceResources != null) {
				for (Resource resource : serviceResources) {
					// An IOException from getInputStream escapes to the outer catch, which skips
					// every remaining resource.
					unmarshall(resource.getInputStream(), resource.getURI());
				}
			}

			Resource[] customResources = Resources
					.getResources(CUSTOM_PLUGIN_CONFIG);// 以-cache.xml结尾的配置文件
			if (customResources != null) {
				for (Resource resource : customResources) {
					unmarshall(resource.getInputStream(), resource.getURI());
				}
			}
		} catch (Exception ex) {
			LogUtil.warn(ex);
		}
	}

	/**
	 * Closes the stream in every case; a null stream is only logged.
	 */
	private void unmarshall(InputStream instream, URI path) {
		if (instream == null) {
			LogUtil.warn("PluginContextHelper InputStream is null(" + path
					+ ")!");
			return;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			// The resolver is set before build so that entity lookups made while parsing go
			// through it.
			builder.setEntityResolver(new PluginContextEntityResolver());
			Document doc = builder.build(instream);
			Element root = doc.getRootElement();

			List<Element> modules = root.getChildren();
			for (Element module : modules) {
				parser(module);
			}
		} catch (Exception ex) {
			LogUtil.warn(String.format("PluginContextHelper's unmarshall ERROR[path=%s]:", path), ex);
		} finally {
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (Exception e) {
				// ignore exception
			}
		}
	}

	/**
	 * A missing property gives a null class name, so Class.forName throws; the error is logged as
	 * fatal and only this element is skipped. A new parser is built per element, which needs a
	 * no-arg constructor.
	 */
	private void parser(Element element) {
		String cacheParserClass = ApplicationConfigure
				.getProperty(CACHE_PREFIX + element.getName());

		try {
			CacheParser cacheParser = (CacheParser) Class.forName(
					cacheParserClass).newInstance();
			cacheParser.parser(element);
		} catch (Exception e) {
			LogUtil.fatal(element.getName()
					+ " Parser Class can't init:ERROR", e);
		}
	}
}
