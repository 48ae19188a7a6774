package com.valsatra.framework.cache;

import java.io.Serializable;

/**
 * <p>
 * 此类用来构建需要缓存的内容. 需要缓存的内容只需要保存此对象即可,当内容过期后返回值为null,同时可以请此实例删除掉
 * </p>
 * 
 */
public class ExpiringCacheEntry implements Serializable {
	private static final long serialVersionUID = -9048163766547183836L;
	private Object value;
	private long timeCached = -1;
	private long timeout = 0;			//超时控制 ms
	
	private boolean timeEnable = false; //时间控制是否启用
	
	/**
	 * 构建之缓存内容
	 * 
	 * @param value 内容
	 * @param timeout 超时
	 */
	public ExpiringCacheEntry(Object value, long timeout) {
		// Expiry is checked only when cache.timeout.enable is true. The flag is read once per
		// entry, when it is built.
		timeEnable = CacheConfig.getBooleanProperty("cache.timeout.enable", false);
		this.value = value;
		// A zero or negative timeout stays 0, so with timing enabled the entry expires once a
		// millisecond has passed.
		if (timeout > 0) {
			this.timeout = timeout;
		}
		timeCached = System.currentTimeMillis();
	}

	/**
	 * 返回内容被缓存的时间(Unix Time: lang long)
	 * 
	 */
	public long getTimeCached() {
		return timeCached;
	}

	/**
	 * 返回缓存的超时时间,( long )
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * 返回内容
	 * 
	 * <p>
	 * 如果内容已经过期,则会返回null
	 * </p>
	 */
	public Object getValue() {
		//开启了缓存时间判断
		if (timeEnable && hasExpired()) {
			return null;
		}
		return value;
	}

	/**
	 * 判断内容是否过期
	 * <p>
	 * 
	 * <pre>
	 * true:过期,false:未过期
	 * </pre>
	 * 
	 * </p>
	 * 
	 */
	public boolean hasExpired() {
		long now = System.currentTimeMillis();
		//缓存时间+过期时间 小于当前时间，则过期
		if ((timeCached + timeout) < now) {
			return true;
		}
		return false;
	}

}
