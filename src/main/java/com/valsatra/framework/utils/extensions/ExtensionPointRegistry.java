package com.valsatra.framework.utils.extensions;

import com.valsatra.framework.context.plugin.PluginContext;

import javax.servlet.ServletContext;

/**
 * Plugin context that registers extension points on start
 * and cleans them on stop.
 */
public class ExtensionPointRegistry implements PluginContext {

	
	/**
	 * parsing extension.xml.
	 */
	@Override
	public void start(ServletContext servletContext){
		// Parsing happens once per parser lifetime. A start after stop does not reload, because
		// the parsed flag stays set.
		ExtensionPointParser.getInstance().registryExtensionPoints();
	}
	
	/**
	 * clean stored data.
	 */
	@Override
	public void stop(ServletContext servletContext){
		// Drops the parsed tree. Later lookups through ExtensionPointUtil then find no Extensions
		// object.
		ExtensionPointParser.getInstance().clean();
	}
}
