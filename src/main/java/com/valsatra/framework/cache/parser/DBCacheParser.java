/*
 * Loads database query results into the cache from XML elements that name a table, its columns and
 * an optional reload period. parser records each element in a shared registry under its code, then
 * schedules DBCacheReload. DBCacheReload calls loadCache, which builds a SELECT, runs it on
 * EnvironmentUtil's data source and stores the rows, keyed by the key column, under the element's
 * code. reload runs loadCache again on the calling thread for a code already registered.
 */
package com.valsatra.framework.cache.parser;

import com.valsatra.framework.cache.manager.CacheManagerFactory;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.env.EnvironmentUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

public class DBCacheParser implements CacheParser{

	
	static {
		// Runs when the class is initialized and needs CacheManagerFactory to have a manager;
		// parser and reload add to the map returned by get rather than storing a new one.
		Map<String, Element> dbCacheElement = new HashMap<String, Element>();
		CacheManagerFactory.getCacheManager().put("com.valsatra.dbCacheElement", dbCacheElement);
	}
	
	@Override
    public void parser(Element element) {
		String reload = element.getAttributeValue("reload");
		String code = element.getAttributeValue("code");
		
		Map<String, Element> map = (Map<String, Element>)CacheManagerFactory.getCacheManager().get("com.valsatra.dbCacheElement");
		map.put(code, element);
		
		DBCacheReload re = new DBCacheReload(element);
		// Each call creates its own five-thread pool; with a reload period the pool is never shut
		// down, so the periodic loads keep running.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
		
		if(StringUtils.isNotBlank(reload)){
			// reload is in seconds and the first run starts at once; for example, reload="300"
			// loads now and then every 300 seconds. A non-numeric value throws
			// NumberFormatException after the element is already registered.
			executor.scheduleAtFixedRate(re,0,Integer.valueOf(reload),TimeUnit.SECONDS);
		}else{
			executor.schedule(re, 0,TimeUnit.MILLISECONDS);
			// The one load still runs; the pool's thread ends after it.
			executor.shutdown();
		}
    }
	
	
	public static void reload(String cacheCode) {
		Map<String, Element> map = (Map<String, Element>)CacheManagerFactory.getCacheManager().get("com.valsatra.dbCacheElement");
		// Unregistered codes are ignored; a known code is reloaded synchronously on the caller's
		// thread.
		if(map.containsKey(cacheCode)) loadCache(map.get(cacheCode));
	}
	
	
	public static void loadCache(Element element) {
		String keyColumn = "";
		List<String> valueColumn = new ArrayList<String>();
		String code = element.getAttributeValue("code");
		
		LogUtil.debug("加载"+code+"缓存");
		List<Element> childList = element.getChildren();
		// A child named key sets the key column, and the last such child wins; every other child
		// becomes a value column, whatever its name.
		for (Element child:childList){
			if(child.getName().equals("key")){
				keyColumn = child.getAttributeValue("column");
			}else{
				valueColumn.add(child.getAttributeValue("column"));
			}
		}
		
		String sql = createSelectSql(element);
		// On a query error the result is null and the previous contents stay.
		HashMap<String,HashMap<String,Object>> result = execute(keyColumn, valueColumn, sql);
		if (result == null) {
			return;
		}
		
		try {
			// The new row map replaces the old one under the code in a single put, so readers see
			// either the old or the new contents.
			CacheManagerFactory.getCacheManager().put(code, result);
		} catch (BaseException e) {
			LogUtil.error("缓存加载出错:"+e.getMessage());
			e.printStackTrace();
		}
		
    }
	
	
	private static HashMap<String,HashMap<String,Object>> execute(String keyColumn, List<String> valueColumn, String sql) {
		HashMap<String,HashMap<String,Object>> map = new HashMap<String,HashMap<String,Object>>();
		ResultSet result;
		Connection conn = null;
		Statement stmt =null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			result = stmt.executeQuery(sql);
			while (result.next()) {
				HashMap<String,Object> valueMap = new HashMap<String,Object>();
				// Rows are keyed by the key column's string value, which also stays inside each
				// row map; a later row with the same key value overwrites an earlier one.
				String keyValue = result.getString(keyColumn);
				valueMap.put(keyColumn, keyValue);
				
				for (String val : valueColumn) {
					valueMap.put(val, result.getObject(val));
				}
				map.put(keyValue, valueMap);
			}
		} catch (SQLException e) {
			LogUtil.error("数据库查询错误！SQL:"+sql);
			map = null;
		}finally{
			try {
				// Under JDBC, closing the Statement also closes its ResultSet.
				if (stmt != null) stmt.close();
				if (conn != null) conn.close();
			} catch (SQLException e) {
				LogUtil.error("数据库关闭错误！");
			}
		}
        return map;
	}
	
	
	private static String createSelectSql(Element element){
		
		StringBuffer selectSQL = new StringBuffer("select ");
		String table = element.getAttributeValue("table");
		String where = element.getAttributeValue("where");
		
		List<Element> childList = element.getChildren();
		for(int i=0;i<childList.size();i++){
			Element child = childList.get(i);
			String column = child.getAttributeValue("column");
			// Columns follow document order; for example, children with column ID (key) and NAME
			// on table T give "select ID,NAME from T".
			if (i>0)selectSQL.append(",");
			selectSQL.append(column);
		}
		selectSQL.append(" from ").append(table);
		if(where !=null && where.length() >0){
			// The where text is appended directly after the table name, so it must supply its own
			// leading space and keyword.
			selectSQL.append(where);
		}
		return selectSQL.toString();
	}
	
	
	private static Connection getConnection() throws SQLException {
		return EnvironmentUtil.getDataSource().getConnection();
	}
	
}
