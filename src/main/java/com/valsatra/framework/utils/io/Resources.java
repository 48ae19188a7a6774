package com.valsatra.framework.utils.io;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Classpath resource access. A plain path is a classpath path; "classpath:" and "classpath*:"
 * patterns are resolved by Spring's PathMatchingResourcePatternResolver.
 */
public class Resources {
	private static final PathMatchingResourcePatternResolver RESOLVER = new PathMatchingResourcePatternResolver();

	public static Resource getResource(String location) throws IOException {
		return RESOLVER.getResource(location);
	}

	/**
	 * Null when the resource does not exist; IOException when it exists and cannot be read.
	 */
	public static InputStream getResourceAsStream(String location) throws IOException {
		Resource resource = getResource(location);
		if (!resource.exists()) {
			return null;
		}
		return resource.getInputStream();
	}

	public static Resource[] getResources(String pattern) throws IOException {
		return RESOLVER.getResources(pattern);
	}
}
