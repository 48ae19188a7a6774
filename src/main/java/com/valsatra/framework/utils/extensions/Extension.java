package com.valsatra.framework.utils.extensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Extension's element contain name,point,identify
 * and many ConfigurationElements,so it is
 * ConfigurationElement's site.
 */

public class Extension {

	/**
	 * Groups child elements by tag name. Each list keeps the order of addition, but the order
	 * across names follows HashMap and is undefined.
	 */
	private final Map<String, List<ConfigurationElement>> elements;
	private final int priority;
	private String textContent;
	
	/**
	 * can't use constructor.
	 */
	protected Extension(int priority){
		this.priority = priority;
		elements = new HashMap<String, List<ConfigurationElement>>();
	}
	
	/**
	 * add a ConfigurationElement. 
	 * @param name ConfigurationElement name
	 * @param item 
	 */
	public void addConfigurationElement(String name, ConfigurationElement item){
		List<ConfigurationElement> items = elements.get(name);
		// A new list is created only when the name is absent. Otherwise the existing list is
		// appended to and stored again.
		if(items == null || items.isEmpty()){
			items = new ArrayList<ConfigurationElement>();
		}
		items.add(item);
		elements.put(name, items);
	}
	
	/**
	 * get ConfigurationElement by name. if exists many will return 
	 * first,if not exists will return null 
	 * @param name ConfigurationElement name
	 * @return ConfigurationElement
	 */
	public ConfigurationElement getConfigurationElement(String name){
		List<ConfigurationElement> elements = getConfigurationElements(name);
		if(elements != null && !elements.isEmpty()){
			// This is the first in insertion order, not the lowest priority.
			return elements.get(0);
		}
		return null;
	}
	
	/**
	 * get all ConfigurationElement
	 * @return
	 */
	public List<ConfigurationElement> getConfigurationElements(){
		// Flattens every group. The order across names is undefined, so callers that need order
		// must sort.
		Iterator<List<ConfigurationElement>> iterators = 
				this.elements.values().iterator();
		List<ConfigurationElement> elements = 
				new ArrayList<ConfigurationElement>();
		while(iterators.hasNext()){
			elements.addAll(iterators.next());
		}
		return elements;
	}
	
	/**
	 * get ConfigurationElement set by name. if not exist
	 * will return an empty collection
	 * @param name ConfigurationElement name
	 * @return ConfigurationElements set
	 */
	public List<ConfigurationElement> getConfigurationElements(String name){
		// Returns the internal list itself, so changes made by a caller alter this extension. The
		// empty case is immutable.
		if(elements.containsKey(name))
			return elements.get(name);
		return Collections.emptyList();
	}
	
	
	/**
	 * including attribute is [name] ConfigurationElement
	 * array will  be sorted with  
	 * ConfigurationElementComparator order. 
	 * @param name
	 * @return  ConfigurationElements set
	 */
	public ConfigurationElement[] getElementsByAttributeName(String name,String attr) {
		List<ConfigurationElement> elements = getConfigurationElements(name);
		if(elements == null || elements.isEmpty()){
			return new ConfigurationElement[0];
		}else{
			List<ConfigurationElement> temp = new ArrayList<ConfigurationElement>();
			for(ConfigurationElement element : elements){
				if(element.hasAttribute(attr)){
					temp.add(element);
				}
			}
			ConfigurationElement[] values = new ConfigurationElement[temp.size()];
			temp.toArray(values);
			// Only elements that carry attr at all are kept. They are sorted by ascending
			// priority, and ties keep document order.
			Arrays.sort(values, 
					new ConfigurationElementComparator());
			return values;
		}
	}
	
	
	/**
	 * getting priority
	 * @return
	 */
	protected int getPriority(){
		// Protected so the comparators in this package can read it.
		return this.priority;
	}
	
	
	/**
	 * getting text content
	 * @return
	 */
	public String getTextContent(){
		return this.textContent;
	}
	
	/**
	 * set text content
	 * @param textContent
	 */
	public void setTextContent(String textContent){
		this.textContent = textContent;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
