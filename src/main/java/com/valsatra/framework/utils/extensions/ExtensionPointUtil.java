package com.valsatra.framework.utils.extensions;

/**
 * Util class to get ConfigurationElementArray.
 */

public class ExtensionPointUtil {

	/**
	 * get ConfigurationElement Array by Extension Point,which are sorted 
	 * with ConfigurationElement priority attribute's order,this only convenient method.
	 * 
	 * @param point extension Extension Point
	 * @return  ConfigurationElement Array
	 */
	public static ConfigurationElement[] getConfigurationElementsFor(String point){
		// Before registration or for an unknown point, this returns an empty array. Otherwise it
		// returns a new array of all element names, sorted by ascending priority.
		return ExtensionPointParser.getInstance()
			.getExtensions().getConfigurationElementsFor(point);
	}
	
	
	/**
	 * get ConfigurationElement in Extension
	 * @param point
	 * @param name
	 * @return  ConfigurationElement Array
	 */
	public static ConfigurationElement[] getConfigurationElementsFor(String point,String name){
		// Only elements with this tag name are returned, sorted by ascending priority.
		return ExtensionPointParser.getInstance()
		.getExtensions().getConfigurationElementsFor(point,name);
	}
	
	
}
