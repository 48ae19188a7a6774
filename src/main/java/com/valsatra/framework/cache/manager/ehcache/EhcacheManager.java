/*
 * Adapts one named Ehcache cache to the framework's CacheManager interface, and also acts as an
 * Ehcache CacheWriter whose write does nothing. Every operation looks the cache up by CACHE_NAME
 * on a static manager built once from the bundled ehcache.xml, so all instances share one cache.
 * Failures in delete, get and put are wrapped in BaseException, while flush lets exceptions
 * propagate.
 */
package com.valsatra.framework.cache.manager.ehcache;

import com.valsatra.framework.cache.EHCacheFactory;
import com.valsatra.framework.cache.manager.CacheManager;
import com.valsatra.framework.exception.BaseException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;
import net.sf.ehcache.writer.AbstractCacheWriter;

/**
 * <p><b>Title:</b><i>Ehcache 管理接口</i></p>
 * <p><b>Description:</b><i>封装Ehcache,简化调用</i></p>
 * 
 */
public class EhcacheManager extends AbstractCacheWriter implements CacheManager {
	
	private static final String EHCACHE_CONFIG = "classpath:com/valsatra/framework/cache/manager/ehcache/ehcache.xml";
	private static final String CACHE_NAME = "com.valsatra.framework.cache";	
	/**
	 * Created when the class is initialized; EHCacheFactory leaves this null if the configuration
	 * cannot be loaded or parsed.
	 */
	private static final net.sf.ehcache.CacheManager CACHE_MANAGER = EHCacheFactory.createCacheManager(EHCACHE_CONFIG, CACHE_NAME);		//缓存管理器
	
	public EhcacheManager(){
		
	}
	
	/**
	 * 删除缓存的值
	 */
	public boolean delete(String key) throws BaseException {
		try{
			getCache().remove(key) ;
			return true ;
		
		}catch (Throwable t) {
			throw new BaseException(t) ;
		}
	}

	/**
	 * 删除所有缓存值
	 * @return
	 */
	public boolean flush() {
		getCache().removeAll();
		return true ;
	}

	/**
	 * 取缓存的值
	 */
	public Object get(String key) throws BaseException  {
		try{
		    Element cachedElement = getCache().get(key);
			if( cachedElement == null ){
				return null ;
			}
		    return cachedElement.getObjectValue();
		
		}catch (Throwable t) {
			throw new BaseException(t) ;
		}
	}

	/**
	 * 取缓存的值
	 * @param key  存储键值
	 * @param asyn 未使用
	 * @return 
	 * @throws BaseException
	 */
	public Object get(String key ,boolean asyn) throws BaseException{
		return get(key) ;
	}
	
	private Cache getCache(){
		// The cache is looked up on every call rather than held in a field, so ehcache.xml must
		// define a cache named CACHE_NAME.
		return CACHE_MANAGER.getCache(CACHE_NAME);
	}

	
	/**
	 * 将对象存入缓冲区,永久存储
	 */
	public boolean put(String key, Object object) throws BaseException {
		try{
			// The Element carries no per-entry expiry, so the cache's configured settings apply;
			// putWithWriter also passes the element to the cache's writer if one is configured.
			getCache().putWithWriter(new Element(key , object)) ;
			return true ;
		
		}catch (Throwable t) {
			throw new BaseException(t) ;
		}
	}
	
	/**
     * 将对象存入缓冲区,超时时间被忽略
     * @param key 键值
     * @param object 需要存储的内容
     * @param interval 超时时间
     * @return
     * @throws BaseException
     */
	public boolean put(String key, Object object,int interval)  throws BaseException {
		return put(key , object) ;
	}
	
	/**
     * 通过对象的ToString判断是哪个类
     * @return String 当前操作缓存的类
     */
	public String toString() {
		return "EHCache {default}" ;
	}

	/**
	 * Writer callback that ignores the element, so writing through this class stores nothing
	 * beyond the cache itself.
	 */
	public void write(Element element) throws CacheException {
		
	}

}
