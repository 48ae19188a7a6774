/*
 * Plugin start hook that creates the shared application-server record at startup, so later lookups
 * find it; stop does nothing.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.context.plugin.PluginContext;

import javax.servlet.ServletContext;

public class ApplicationServerEnvironmentProber implements PluginContext {

	public void start(ServletContext servletContext) {
		ApplicationServerEnvironment .getInstance(servletContext).getServerInfo();
	}

	public void stop(ServletContext servletContext) {

	}
}
