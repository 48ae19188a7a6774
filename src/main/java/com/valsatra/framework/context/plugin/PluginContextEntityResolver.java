/*
 * Resolves the plugin DTD from a classpath resource so plugin-context.xml files parse without
 * fetching it over the network. The lookup ignores the case of the public and system ids.
 */
package com.valsatra.framework.context.plugin;

import com.valsatra.framework.utils.ExceptionUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PluginContextEntityResolver implements EntityResolver {
	private static final Map<String, String> doctypeMap = new HashMap<String, String>() ;

	private static final String PLUGIN_DTD = "com/valsatra/framework/context/plugin/plugin.dtd" ;
	private static final String PLUGIN_PUBLIC = "-//BJSASC AVSEP//PLUGIN//EN"
			.toUpperCase(Locale.ENGLISH) ;
	private static final String PLUGIN_SYSTEM = "http://avsep.bjsasc.com/dtds/plugin.dtd"
			.toUpperCase(Locale.ENGLISH) ;

	static {
		doctypeMap.put(PLUGIN_PUBLIC, PLUGIN_DTD) ;
		doctypeMap.put(PLUGIN_SYSTEM, PLUGIN_DTD) ;
	}

	private InputSource getInputSource(String path) {
		if (path != null) {
			try {
				return new InputSource(Resources.getResourceAsStream(path));
			} catch (IOException e) {
				return null ;
			}
		}

		return null ;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {

		// Upper-casing matches how the keys were stored, so any case in the DOCTYPE finds the same
		// entry.
		if (publicId != null) {
			publicId = publicId.toUpperCase(Locale.ENGLISH) ;
		}

		if (systemId != null) {
			systemId = systemId.toUpperCase(Locale.ENGLISH) ;
		}

		InputSource source = null ;
		try {
			String path = doctypeMap.get(publicId) ;
			source = getInputSource(path) ;

			// The public id wins. The system id is consulted only when the public id has no entry
			// or its resource failed to open, and null lets the parser fall back to its default
			// resolution.
			if (source == null) {
				path = doctypeMap.get(systemId) ;
				source = getInputSource(path) ;
			}
		} catch (Exception e) {
			throw new SAXException(ExceptionUtil.getErrorMessage(e)) ;
		}

		return source ;
	}
}
