/*
 * Stores the web application's context path and its directory on disk in the application
 * configuration at startup; a null context skips this, and stop does nothing.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.plugin.PluginContext;

import javax.servlet.ServletContext;

public class ServletContextProber implements PluginContext {

	public void start(ServletContext servletContext) {
		if (servletContext == null) {
			return;
		}
		String relPath = servletContext.getContextPath();
		// The same context path is saved as both the absolute and the relative URL; ContextUtil
		// later strips its leading slash.
		ApplicationConfigure.setAbsoluteContextURL(relPath);
		ApplicationConfigure.setRelativeContextURL(relPath);
		// The web application's directory fills the uploads.dir placeholder ${webapp.context}.
		String realPath = servletContext.getRealPath("/");
		if (realPath != null) {
			ApplicationConfigure.setUploadsDir(realPath);
		}
	}

	public void stop(ServletContext servletContext) {

	}
}
