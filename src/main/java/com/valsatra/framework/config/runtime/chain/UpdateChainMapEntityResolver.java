/*
 * Resolves the update-chain DTD from a classpath resource instead of the network while chain files
 * are parsed, matching the DOCTYPE public or system id without regard to case.
 */
package com.valsatra.framework.config.runtime.chain;

import com.valsatra.framework.utils.ExceptionUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class UpdateChainMapEntityResolver implements EntityResolver {
	private static final Map<String, String> doctypeMap = new HashMap<String, String>() ;

	private static final String UPDATE_CHAIN_DTD = "com/valsatra/app/config/runtime/chain/update-chain-def.dtd" ;
	private static final String UPDATE_CHAIN_PUBLIC = "-//BJSASC AVSEP//CONFIG//EN"
			.toUpperCase(Locale.ENGLISH) ;
	private static final String UPDATE_CHAIN_SYSTEM = "http://avsep.bjsasc.com/dtds/update-chain-def.dtd"
			.toUpperCase(Locale.ENGLISH) ;

	static {
		doctypeMap.put(UPDATE_CHAIN_PUBLIC, UPDATE_CHAIN_DTD) ;
		doctypeMap.put(UPDATE_CHAIN_SYSTEM, UPDATE_CHAIN_DTD) ;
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

		// Both ids are upper-cased because the map keys were upper-cased the same way, so a
		// DOCTYPE written in lower case still matches.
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

			// The system id is tried only when the public id has no entry or its resource cannot
			// be opened. A null result tells the SAX parser to resolve the entity itself.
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
