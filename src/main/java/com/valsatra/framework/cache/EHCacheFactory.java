/*
 * Builds an Ehcache CacheManager from an XML configuration resource. The manager gets either a
 * name chosen by the caller or one generated by UuidUtil. Both overloads return null instead of
 * throwing when the resource is missing or cannot be read or parsed, so callers must check the
 * result.
 */
package com.valsatra.framework.cache;

import com.valsatra.framework.utils.UuidUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.InputStream;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;

public class EHCacheFactory {
	private static Log LOG = LogFactory.getLog(EHCacheFactory.class);

	/**
	 * 根据ehcache.xml配置文件创建一个CacheManager,此缓存管理器的名称为一个UUID
	 */
	public static CacheManager createCacheManager(String ehcacheConfig) {
		return createCacheManager(ehcacheConfig, UuidUtil.getUUIDfor32());
	}

	/**
	 * 根据ehcache.xml配置文件创建一个CacheManager
	 */
	public static CacheManager createCacheManager(String ehcacheConfig, String name) {
		InputStream input = null;
		try {
			Resource resource = Resources.getResource(ehcacheConfig);
			// A null or nonexistent resource is logged as fatal and returns null before any stream
			// is opened.
			if (resource == null || !resource.exists()) {
				LOG.fatal(String
				        .format("无法从 %s 装载Ehcache配置信息", ehcacheConfig));
				return null;
			}
			input = resource.getInputStream();
			Configuration configuration = ConfigurationFactory.parseConfiguration(input);
			// The name is set on the parsed Configuration before construction, so the manager
			// takes this name rather than any name given in the XML.
			configuration.setName(name);
			return new CacheManager(configuration);
		} catch (Exception ex) {
			LOG.fatal(String
			        .format("create ehcache cache from %s exists error,user the default cache configuration.", ehcacheConfig), ex);
			return null;
		} finally {
			// closeQuietly also runs on the early-return and failure paths, where input may still
			// be null.
			IOUtils.closeQuietly(input);
		}
	}
}
