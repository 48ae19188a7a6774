package com.valsatra.framework.cache.manager;

import com.valsatra.framework.exception.BaseException;

/**
 * <p><b>Title:</b><i>缓存管理接口</i></p>
 * <p><b>Description:</b><i>各类缓存的操作抽象类</i></p>
 * 
 */
public interface CacheManager {
	
	/**
	 * 删除缓存的值
	 * @param key 存储键值
	 * @return
	 * @throws BaseException
	 */
    public boolean delete(String key) throws BaseException ;
    
    /**
     * 删除所有缓存值
     * @return
     */
    public boolean flush() ;
    
    /**
     * 取缓存的值
     * @param key 存储键值
     * @return Object
     * @throws BaseException
     */
    public Object get(String key) throws BaseException ;
    
    /**
     * 取缓存的值
     * @param key  存储键值
     * @param oncePOP 是否取出后删除当前键值
     * @return 
     * @throws BaseException
     */
    public Object get(String key ,boolean oncePOP) throws BaseException ;
    
    /**
     * 将对象存入缓冲区,永久存储
     * @param key 键值
     * @param object 需要存储的内容
     * @return
     * @throws BaseException
     */
    public boolean put(String key, Object object) throws BaseException ;

    /**
     * 将对象存入缓冲区,固定时间存储
     * @param key 键值
     * @param object 需要存储的内容
     * @param interval 超时时间
     * @return
     * @throws BaseException
     */
    public boolean put(String key , Object object , int interval) throws BaseException ;
    
}
