/*
 * JAXB root element named row carrying one public name field.
 */
package com.valsatra.test.web;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "row")
public class Row {
	public String name;
}
