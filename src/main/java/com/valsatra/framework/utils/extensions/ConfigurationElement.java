package com.valsatra.framework.utils.extensions;

import com.valsatra.framework.exception.BaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * display plugin configuration element, it is 
 * config in plugin.xml,record the class name or
 * other info.
 */

public class ConfigurationElement extends Extension{

	/**
	 * Keyed by XML attribute name. Repeated setAttribute calls keep existing keys and replace
	 * same-named ones.
	 */
	private final Map<String,String> attributes;
	//configuration element name
	private String name;
	
	/**
	 * can't use constructor
	 */
	protected ConfigurationElement(String name,int priority){
		super(priority);
		this.name = name;
		this.attributes = new HashMap<String,String>();
	}


	
	/**
	 * create object by class name descripted in attribute.
	 * @param attribute attribute's name
	 * @return
	 * @throws BaseException
	 */
	public <T> T createExecutableExtension(String attribute) throws BaseException{
		// A missing attribute fails here with BaseException instead of passing null to
		// Class.forName.
		if(!attributes.containsKey(attribute))
			throw new BaseException(
					String.format("attribute [%s] not exits,createExecutableExtension can't " +
							" execute.",attribute));
		try{
			@SuppressWarnings("unchecked")
			T object = (T)(Class.forName(attributes.get(attribute)).newInstance()) ;
			return object;
		}catch(Exception ex){
			// Any reflective failure, such as class not found or instantiation or access errors,
			// is wrapped in BaseException.
			throw new BaseException(ex);
		}
	}
	
	
	/**
	 * get boolean attribute value
	 * @param name attribute name
	 * @return
	 */
	public boolean getAttributeBooleanValue(String name){
		String value = this.getAttributeValue(name);
		// A missing attribute or any text other than "true" (case-insensitive) gives false.
		return Boolean.parseBoolean(value);
	}
	
	/**
	 * get integer attribute value
	 * @param name attribute name
	 * @return
	 */
	public int getAttributeIntValue(String name){
		String value = this.getAttributeValue(name);
		// A missing or non-numeric attribute throws NumberFormatException, since parseInt rejects
		// null.
		return Integer.parseInt(value);
	}
	
	
	/**
	 * get long attribute value
	 * @param name attribute name
	 * @return
	 */
	public long getAttributeLongValue(String name){
		String value = this.getAttributeValue(name);
		// Same rule as the int getter: a missing or non-numeric value throws
		// NumberFormatException.
		return Long.parseLong(value);
	}
	
	
	/**
	 * get String attribute value
	 * @param name attribute name
	 * @return
	 */
	public String getAttributeValue(String name){
		return attributes.get(name);
	}
	
	
	/**
	 * get String attribute value
	 * @param name attribute name
	 * @return
	 */
	public String getAttributeValue(String name,String defaultValue){
		String value = attributes.get(name);
		// The default applies only when the key is absent. A present attribute with an empty value
		// is returned as is.
		if(value != null){
			return value;
		}
		return defaultValue;
	}
	
	
	/**
	 * get configuration element name.
	 * @return
	 */
	public String getName(){
		return this.name;
	}
	
	
	/**
	 * is contains name.
	 * @param name attribute name
	 * @return
	 */
	public boolean hasAttribute(String name){
		return attributes.containsKey(name);
	}
	
	/**
	 * set attributes
	 * @param element config element
	 */
	protected void setAttribute(Element element){
		// A null element or one without attributes leaves the map unchanged.
		if(element == null)
			return;
		List<Attribute> attrs = element.getAttributes();
		if(attrs == null || attrs.isEmpty())
			return;
		for(Attribute attr : attrs){
			attributes.put(attr.getName(), attr.getValue());
		}
	}
	
	/**
	 * set configuration element name.
	 * @param name configuration element name
	 * @return
	 */
	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
