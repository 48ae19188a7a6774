/*
 * Runnable that reloads one database cache element by passing it to DBCacheParser.loadCache each
 * time it runs.
 */
package com.valsatra.framework.cache.parser;

import org.jdom2.Element;

class DBCacheReload implements Runnable {

	private Element element;
	
	public DBCacheReload(Element element){
		this.element = element;
	}
	
	@Override
    public void run() {
	    DBCacheParser.loadCache(element);
    }
}
