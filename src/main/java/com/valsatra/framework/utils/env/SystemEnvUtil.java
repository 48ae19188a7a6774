/*
 * Sets JVM system properties from the application configuration and works out an identity string
 * for this running instance.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.config.ApplicationConfigure;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;

public class SystemEnvUtil {

	public static void setSystemEnv() {
		// The XML factory overrides apply only when custom.xml.factroy is true; each one falls
		// back to the Xerces or Xalan class when it is not configured.
		if (ApplicationConfigure.getBooleanProperty("custom.xml.factroy")) {
			System.setProperty("javax.xml.parsers.SAXParserFactory", ApplicationConfigure.getProperty(
					"javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl"));
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", ApplicationConfigure.getProperty(
					"javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl"));
			System.setProperty("javax.xml.transform.TransformerFactory", ApplicationConfigure.getProperty(
					"javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl"));
		}
		if (ApplicationConfigure.getBooleanProperty("custom.file.encoding")) {
			System.setProperty("file.encoding", ApplicationConfigure.getProperty("file.encoding", "utf-8"));
		}
		// This property is always set, unlike the two flagged groups above.
		System.setProperty("net.spy.log.LoggerImpl",
				ApplicationConfigure.getProperty("net.spy.log.LoggerImpl", "net.spy.memcached.compat.log.Log4JLogger"));
	}

	public static String getSystemEnvIdentity() {
		String identity = ApplicationConfigure.getProperty("application.env.identity");
		// A blank or missing identity falls back to the local host's IP address, and then to
		// "anonymous" when the local host cannot be resolved.
		if (StringUtils.isBlank(identity)) {
			try {
				identity = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				identity = "anonymous";
			}
		}
		return identity;
	}
}
