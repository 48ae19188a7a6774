package com.valsatra.framework.utils.extensions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Hold Extension.
 */

public class Extensions {

	/**
	 * One Extension per point id.
	 */
	private final Map<String,Extension> extensions;
	
	/**
	 * can't use constructor.
	 */
	protected Extensions(){
		extensions = new HashMap<String,Extension>();
	}
	
	/**
	 * add an Extension Object to extensions.
	 * @param extensionPointId Extension  point identify.
	 * @param extension given object.
	 */
	protected void addExtension(String extensionPointId, Extension extension){
		// The first registration wins, and a later one for the same point is ignored. For this
		// reason the parser looks up an existing Extension before adding.
		if(extensions.containsKey(extensionPointId)){
			return;
		}
		extensions.put(extensionPointId, extension);
	}

	
	/**
	 * get ConfigurationElement Array,which are sorted 
	 * with ConfigurationElement priority attribute's order,if necessary 
	 * config [priority = number(sample: 1)] in extension.xml.
	 * 
	 * @param point extension Extension Point
	 * @return  ConfigurationElement Array
	 */
	protected ConfigurationElement[] getConfigurationElementsFor(String point){
		if(extensions.containsKey(point)){
			// All element names are flattened and then sorted. Ties keep the flattening order,
			// which across names follows HashMap rather than the document.
			List<ConfigurationElement> elements = extensions.get(point).getConfigurationElements();
			return toArrayAndSort(elements);
		}
		// Returns an empty array, never null.
		return new ConfigurationElement[0];
	}
	
	
	/**
	 * get ConfigurationElement in Extension
	 * @param point Extension Point identify
	 * @param name ConfigurationElement name
	 * @return  ConfigurationElement Array
	 */
	protected ConfigurationElement[] getConfigurationElementsFor(String point, String name) {
		if(extensions.containsKey(point)){
			List<ConfigurationElement> elements = extensions.get(point).getConfigurationElements(name);
			return toArrayAndSort(elements);
		}
		return new ConfigurationElement[0];
	}
	
	/**
	 * get pointed Extension Object by point
	 * @param point extension point
	 * @return extension,if exists will return,if not will return null
	 */
	protected Extension getExtensionByPoint(String point){
		// Returns null for an unknown point. The parser relies on this to decide when to create an
		// Extension.
		return extensions.get(point);
	}
	
	
	/**
	 * convert a List of ConfigurationElement to 
	 * Array and sorted with priority attribute.
	 * @param elements list of ConfigurationElement
	 * @return array of ConfigurationElement
	 */
	private ConfigurationElement[] toArrayAndSort(List<ConfigurationElement> elements){
		// convert to array.
		if(elements != null && !elements.isEmpty()){
			ConfigurationElement[] values = 
				new ConfigurationElement[elements.size()];
			// Copies into a fresh array, so sorting never reorders the Extension's internal lists.
			elements.toArray(values);
			// sort array
			Arrays.sort(values,new ConfigurationElementComparator());
			return values;
		}
		// return an empty array
		return new ConfigurationElement[0];
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
