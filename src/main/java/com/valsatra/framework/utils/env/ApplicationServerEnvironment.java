/*
 * Holds the application server's info string, read once from the servlet context, and answers
 * which server is running by a lowercase substring match on that string. The first getInstance
 * call that passes a context creates the shared instance, and later calls return it unchanged. The
 * no-argument getInstance returns null until that first call has run.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.log.LogUtil;

import javax.servlet.ServletContext;

public class ApplicationServerEnvironment {

	private String serverInfo;

	private static ApplicationServerEnvironment me;

	protected static ApplicationServerEnvironment getInstance(ServletContext servletContext) {
		if (me == null) {
			me = new ApplicationServerEnvironment(servletContext);
		}
		return me;
	}

	protected static ApplicationServerEnvironment getInstance() {
		return me;
	}

	protected String getServerInfo() {
		return serverInfo;
	}

	private ApplicationServerEnvironment(ServletContext servletContext) {
		if (servletContext == null) {
			return;
		}
		serverInfo = servletContext.getServerInfo();
		LogUtil.info(String.format("INFO:当前运行的应用服务器是 %s", serverInfo));
	}

	protected boolean isWebLogic() {
		return contains("weblogic");
	}

	protected boolean isWebSphere() {
		return contains("websphere");
	}

	protected boolean isOC4J() {
		return contains("oc4j");
	}

	protected boolean isJetty() {
		return contains("jetty");
	}

	protected boolean isTomcat() {
		return contains("tomcat");
	}

	private boolean contains(String value) {
		// If the instance was built from a null context, serverInfo stays null and this throws
		// NullPointerException.
		return serverInfo.toLowerCase().contains(value);
	}
}
