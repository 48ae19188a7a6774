/*
 * Plugin start hook that runs the one-time database probe at startup instead of on the first
 * lookup; stop does nothing.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.context.plugin.PluginContext;

import javax.servlet.ServletContext;

public class DatabaseEnvironmentProber implements PluginContext {

	public void start(ServletContext servletContext) {
		DatabaseEnvironment.getInstance().probe();
	}

	public void stop(ServletContext servletContext) {

	}
}
