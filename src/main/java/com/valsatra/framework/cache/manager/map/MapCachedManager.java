/*
 * Implements CacheManager over a static ConcurrentHashMap whose values are ExpiringCacheEntry
 * wrappers. A put wraps the object with the configured default timeout or with the given interval.
 * get unwraps the entry and removes it when getValue reports it as expired. Each constructor call
 * assigns a new empty map to the static field shared by every instance.
 */
package com.valsatra.framework.cache.manager.map;

import com.valsatra.framework.cache.CacheConfig;
import com.valsatra.framework.cache.ExpiringCacheEntry;
import com.valsatra.framework.cache.manager.CacheManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>Title:</b><i>HashMap缓存管理接口</i></p>
 * <p><b>Description:</b><i>封装HashMap,简化调用</i></p>
 */
public class MapCachedManager implements CacheManager {
	
	private static Map CACHE ;
	private static Log log = LogFactory.getLog(MapCachedManager.class);
	private static MapCachedManager me = null ;
	
	public static MapCachedManager getInstance(){
		if(me == null){
			me = new MapCachedManager() ;
		}
		return me ;
	}
	
	private long timeout = 0;
	
	public MapCachedManager(){
		CACHE = new ConcurrentHashMap();
		// Default lifetime in milliseconds for put without an interval; when the property is
		// absent this is 3600000 ms, one hour.
		timeout = CacheConfig.getIntProperty("cache.timeout.default", 3600000);
	}
	
	public synchronized boolean delete(String key) {
		log.debug(new StringBuilder("REMOVE CACHE[").append(key).append("] FROM MapCached.").toString());
		CACHE.remove(key);
		return true ;
	}
	
	public boolean flush() {
		CACHE.clear();
		return true ;
	}

	public Object get(String key){
		log.debug(new StringBuilder("GET CACHE[").append(key).append("] FROM MapCached.").toString());
		Object value = null;
		ExpiringCacheEntry entry = null ;
		synchronized (this) {
			entry = (ExpiringCacheEntry) CACHE.get(key) ;
		}
		if(entry != null){
			// getValue returns null both for an expired entry (when cache.timeout.enable is on)
			// and for a stored null, so both cases are treated as expired and removed.
			value = entry.getValue() ;
			if(value == null){
				//缓存超时
				log.debug(new StringBuilder("EXPIRED [").append(key).append("]").toString());
				// Removed only while the expired entry is still the one stored under the key.
				CACHE.remove(key, entry) ;
			}
		}
		return value ;
	}
	
	public Object get(String key,boolean asyn){
		log.debug(new StringBuilder("GET CACHE[").append(key).append("] FROM MapCached.").toString());
		return get(key) ;
	}
	
	public synchronized boolean put(final String key, final Object object) {
		log.debug(new StringBuilder("PUT CACHE[").append(key).append("] TO MapCached.").toString());
	 	CACHE.put(key , new ExpiringCacheEntry(object , timeout)) ;
		 
		return true ;
	}

	public synchronized boolean put(String key , Object object , int interval){
		log.debug(new StringBuilder("PUT CACHE[").append(key).append("] TO MapCached.").toString());
	 	// interval is in milliseconds; zero or negative leaves the entry's timeout at 0, so with
	 	// expiry enabled the entry counts as expired from the next millisecond.
	 	CACHE.put(key , new ExpiringCacheEntry(object , interval)) ;
		return true ;
	}

}
