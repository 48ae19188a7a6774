package com.valsatra.framework.orm.mybatis.mapper;

import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DOCTYPE of mybatis/mapper/configure.xml to the DTD on the classpath, by public id
 * or system id.
 */
public final class MyBatisConfigureEntityResolver implements EntityResolver {
	private static final String MAPPER_CONFIGURE_DTD = "com/valsatra/framework/orm/mybatis/mapper/mybatis-configure.dtd";

	private static final String MAPPER_CONFIGURE_PUBLIC = "-//BJSASC AVSEP//MYBATIS CONFIGURE//EN";

	private static final String MAPPER_CONFIGURE_SYSTEM = "http://avsep.bjsasc.com/dtds/mybatis-configure.dtd";

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Null tells the parser to resolve any other entity itself.
		if (MAPPER_CONFIGURE_PUBLIC.equalsIgnoreCase(publicId) || MAPPER_CONFIGURE_SYSTEM.equalsIgnoreCase(systemId)) {
			try {
				return new InputSource(Resources.getResourceAsStream(MAPPER_CONFIGURE_DTD));
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
}
