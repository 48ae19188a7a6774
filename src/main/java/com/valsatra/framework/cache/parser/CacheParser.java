/*
 * Contract for handlers that each take one JDOM element of cache configuration.
 */
package com.valsatra.framework.cache.parser;

import org.jdom2.Element;

public interface CacheParser {

	public void parser(Element element);
}
