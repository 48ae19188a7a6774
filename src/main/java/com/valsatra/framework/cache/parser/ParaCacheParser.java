/*
 * Merges item key and value attributes from any number of elements into one shared map stored
 * under valsatra.system.config.cache. A later item with the same key overwrites an earlier one.
 */
package com.valsatra.framework.cache.parser;

import com.valsatra.framework.cache.manager.CacheManagerFactory;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.log.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

public class ParaCacheParser implements CacheParser {

	@Override
    public void parser(Element element) {
		try {
			Object obj = CacheManagerFactory.getCacheManager().get("valsatra.system.config.cache");
			Map<String,Object> cacheMap = new HashMap<String,Object>();
			if(obj!=null) {
				cacheMap = (Map<String,Object>)obj;
			}else{
				// The empty map is stored before it is filled, and later calls fill the map they
				// read back in place, so new entries reach the cache only through that stored map
				// object.
				CacheManagerFactory.getCacheManager().put("valsatra.system.config.cache", cacheMap);
			}
			List<Element> childList = element.getChildren();
			for (Element child:childList){
				String childName = child.getName();
				if(childName.equals("item")){
					String childKey = child.getAttribute("key").getValue();
					String childValue = child.getAttribute("value").getValue();
					cacheMap.put(childKey, childValue);
				}else{
					LogUtil.warn(childName+" is not parser attribute");
				}
			}
			
		} catch (BaseException e) {
			e.printStackTrace();
		}	
    }

}
