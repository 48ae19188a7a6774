/*
 * Checks the cache manager from CacheManagerFactory after ServiceTestCase startup: caches loaded
 * from context files and the database, reloading a database cache, timed entries and the Ehcache
 * manager.
 */
package com.valsatra.framework.cache;

import com.valsatra.framework.cache.manager.CacheManager;
import com.valsatra.framework.cache.manager.CacheManagerFactory;
import com.valsatra.framework.cache.manager.ehcache.EhcacheManager;
import com.valsatra.framework.cache.parser.DBCacheParser;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.utils.env.EnvironmentUtil;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

public class CacheTest extends ServiceTestCase {

	private CacheManager cache() {
		return CacheManagerFactory.getCacheManager();
	}

	public void testStartupLoadsDataAndParaCaches() {
		// Filled at startup from the test cache configuration as a map of codes to names.
		Map colours = (Map) cache().get("test.cache.colours");
		assertEquals("red", colours.get("r"));
		assertEquals("green", colours.get("g"));
		// context files first, then -cache.xml files, all items in one map; <redis> has no parser
		Map para = (Map) cache().get("valsatra.system.config.cache");
		assertEquals("1", para.get("test.cache.a"));
		assertEquals("2", para.get("test.cache.b"));
	}

	public void testDbCacheKeepsEveryValueColumnAndReloads() throws Exception {
		// The database cache may load after startup, so wait up to about five seconds for it.
		for (int i = 0; i < 100 && cache().get("test.cache.items") == null; i++) {
			Thread.sleep(50);
		}
		Map items = (Map) cache().get("test.cache.items");
		assertEquals(2, items.size());
		// Rows are keyed by the ID value, and each row map keeps every column under its upper-case
		// name.
		Map pen = (Map) items.get("1");
		assertEquals("1", pen.get("ID"));
		assertEquals("pen", pen.get("TITLE"));
		assertEquals(2, ((Number) pen.get("PRICE")).intValue());

		Connection conn = EnvironmentUtil.getDataSource().getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("UPDATE CACHE_ITEM SET TITLE = ? WHERE ID = ?");
			ps.setString(1, "quill");
			ps.setString(2, "1");
			ps.executeUpdate();
			// Commits on this separate connection so the reload can see the change.
			conn.commit();
		} finally {
			conn.close();
		}
		// reload rereads the table; the cached title changes from pen to quill.
		DBCacheParser.reload("test.cache.items");
		assertEquals("quill", ((Map) ((Map) cache().get("test.cache.items")).get("1")).get("TITLE"));
	}

	public void testMapEntriesExpireOnlyWhenTimeoutEnabled() throws Exception {
		cache().put("test.cache.kept", "v", 1);
		// The switch is read at put time: the entry put before it never expires, those put while
		// it is on can.
		ApplicationConfigure.getConfig().setProperty("cache.timeout.enable", "true");
		try {
			cache().put("test.cache.expiring", "v", 1);
			cache().put("test.cache.default", "v");
		} finally {
			// Restored in finally so later tests see the timeout switched off.
			ApplicationConfigure.getConfig().setProperty("cache.timeout.enable", "false");
		}
		Thread.sleep(20);
		assertEquals("v", cache().get("test.cache.kept"));
		// A timeout of 1 has passed after the 20 ms sleep, while the put without a timeout keeps
		// its entry.
		assertNull(cache().get("test.cache.expiring"));
		assertEquals("v", cache().get("test.cache.default"));
	}

	public void testEhcachePutGetDeleteFlush() {
		CacheManager ehcache = new EhcacheManager();
		ehcache.put("a", "1");
		ehcache.put("b", "2");
		assertEquals("1", ehcache.get("a"));
		ehcache.delete("a");
		assertNull(ehcache.get("a"));
		ehcache.flush();
		// flush removes all remaining entries, not only deleted ones.
		assertNull(ehcache.get("b"));
	}
}
