/*
 * Picks one CacheManager implementation from CacheConfig when the class is initialized and shares
 * it process-wide through getCacheManager. The shared field stays null, and getCacheManager
 * returns null, in three cases: the cache service is disabled, the type has no manager class, or
 * instantiation fails.
 */
package com.valsatra.framework.cache.manager;

import com.valsatra.framework.cache.CacheConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>Title:</b><i>缓存管理工厂</i></p>
 * <p><b>Description:</b><i>可支持多通道缓存类型</i></p>
 * 
 */
public class CacheManagerFactory {
	
	private static Log log = LogFactory.getLog(CacheManagerFactory.class);
	
	private static CacheManager cacheManager ;
	
	static{
		if(CacheConfig.isCacheServiceEnable()){
			initCacheManager() ;
		}else{
			log.warn("Cache Service NOT Availible!") ;
		}
	}
	
	public static CacheManager getCacheManager(){
		return cacheManager ;
	}
 
	private static void initCacheManager() {
		String cache = CacheConfig.getProperty("cache.type" , "static");
		// With the default type the key looked up is cache.type.static.manager; its value must
		// name a class with a public no-argument constructor.
		String manager = CacheConfig.getProperty("cache.type." + cache + ".manager");
		if(manager == null){
			log.warn(new StringBuilder("Cache[").append(cache).append("] Service NOT Availible!").toString()) ;
		}else{
			try{
				cacheManager = (CacheManager) Class.forName(manager).newInstance() ;
				log.debug(new StringBuilder("Use ").append(cache).append(" Cache Service[").append(manager).append("].").toString()) ;
			}catch (Throwable e) {
				log.warn(new StringBuilder("Cache[").append(cache).append(",class=").append(manager).append("]  init error:").toString() , e) ;
			}
		}
	}

}
