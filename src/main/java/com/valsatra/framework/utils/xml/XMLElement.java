/*
 * Represents one parsed XML node as a plain tree: a tag name, attributes copied from a JDOM
 * element, optional text, and child nodes grouped by tag name. Nodes are created and filled only
 * inside this package, through the protected constructor and setAttribute, and are then read
 * through the public getters. The typed attribute getters parse the raw string value on every
 * call.
 */
package com.valsatra.framework.utils.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jdom2.Attribute;
import org.jdom2.Element;

public class XMLElement {
    private final String name;

    private final Map<String,String> attributes;

    /**
     * Child nodes keyed by tag name; each list keeps the order in which children were added.
     */
    private final Map<String,List<XMLElement>> elements;

    private String textContent;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    protected XMLElement(String name){
        this.name=name;
        this.attributes=new HashMap<String, String>();
        this.elements=new HashMap<String, List<XMLElement>>();
    }

    /**
     * 获取子节点中某个key的一个或者多个子元素
     * @param key
     * @return
     */
    public List<XMLElement> getElements(String key){
        // Returns the stored list itself, not a copy; a name with no children yields an immutable
        // empty list.
        if(elements.containsKey(key)){
            return elements.get(key);
        }
        return Collections.emptyList();
    }

    public boolean getAttributeBooleanValue(String key){
        // A missing attribute gives null, which parses to false; only a case-insensitive "true"
        // gives true.
        return Boolean.parseBoolean(getAttributeValue(key));
    }

    public void addElement(String key,XMLElement item){
        List<XMLElement> items=this.elements.get(key);
        // A new list is made when none exists yet; putting an existing list back is harmless.
        if(items==null || items.isEmpty()){
            items=new ArrayList<XMLElement>();
        }
        items.add(item);
        this.elements.put(key,items);
    }

    public int getAttributeIntValue(String key){
        // A missing attribute passes null and throws NumberFormatException, as does non-numeric
        // text.
        return Integer.parseInt(getAttributeValue(key));
    }

    public long getAttributeLongValue(String key){
        return Long.parseLong(getAttributeValue(key));
    }

    public String getAttributeValue(String key){
        return this.attributes.get(key);
    }

    public String getAttributeValue(String key,String defaultValue){
        String value=this.attributes.get(key);
        if(value!=null){
            return value;
        }
        return defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean hasAttribute(String key){
        return attributes.containsKey(key);
    }

    protected void setAttribute(Element e){
        if(e==null){
            return;
        }
        List<Attribute> attrs=e.getAttributes();
        if(attrs==null || attrs.isEmpty()){
            return;
        }
        for(Attribute attr:attrs){
            // Later calls overwrite attributes that have the same name.
            attributes.put(attr.getName(),attr.getValue());
        }
    }

    @Override
    public String toString() {
        // Prints every field by reflection, so the children map is printed through each child's
        // toString in turn.
        return ToStringBuilder.reflectionToString(this);
    }

}
