/*
 * Serializable data contract whose only members are a String id getter and setter.
 */
package com.valsatra.framework.base;

import java.io.Serializable;

public interface BaseData extends Serializable {
	public String getId();

	public void setId(String id);
}
