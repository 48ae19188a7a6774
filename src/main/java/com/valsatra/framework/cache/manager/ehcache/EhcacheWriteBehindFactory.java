/*
 * Supplies Ehcache with a CacheWriter by returning a new EhcacheManager on each call, ignoring the
 * cache and properties it receives.
 */
package com.valsatra.framework.cache.manager.ehcache;

import java.util.Properties;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.CacheWriterFactory;

public class EhcacheWriteBehindFactory extends CacheWriterFactory {

	@Override
	public CacheWriter createCacheWriter(Ehcache cache, Properties properties) {
		
		return new EhcacheManager() ;
	}

}
