/*
 * Builds a fresh map from the item children of one element, turning each item's key and value
 * attributes into a string entry. The map is stored under the element's code, replacing any
 * earlier map for that code; other child names are only logged.
 */
package com.valsatra.framework.cache.parser;

import com.valsatra.framework.cache.manager.CacheManagerFactory;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.log.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

public class DataCacheParser implements CacheParser {

	@Override
    public void parser(Element element) {
		try {
			Map<String,Object> cacheMap = new HashMap<String,Object>();
			String cacheCode = element.getAttribute("code").getValue();
			List<Element> childList = element.getChildren();
			for (Element child:childList){
				String childName = child.getName();
				if(childName.equals("item")){
					// A missing code, key or value attribute makes getAttribute return null, so
					// getValue throws NullPointerException, which the BaseException handler does
					// not catch.
					String childKey = child.getAttribute("key").getValue();
					String childValue = child.getAttribute("value").getValue();
					cacheMap.put(childKey, childValue);
				}else{
					LogUtil.warn(childName+" is not parser attribute");
				}
			}
			
			CacheManagerFactory.getCacheManager().put(cacheCode, cacheMap);
		} catch (BaseException e) {
			e.printStackTrace();
		}	
    }

}
