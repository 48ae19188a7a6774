/*
 * Start and stop callbacks a plugin receives with the servlet context.
 */
package com.valsatra.framework.context.plugin;

import javax.servlet.ServletContext;

public interface PluginContext {
	public void start(ServletContext servletContext) ;

	public void stop(ServletContext servletContext) ;
}
