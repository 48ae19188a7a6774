package com.valsatra.framework.config.runtime;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A runtime configuration property, identified by its name.
 * 
 */
public class RuntimeConfigProperty implements Serializable {
	private static final long serialVersionUID = 5667488698561527084L;
	private String name;
	private String value;
	private boolean newProperty;

	public RuntimeConfigProperty() {
	}

	/**
	 * A property built this way is marked as not new.
	 */
	public RuntimeConfigProperty(String name, String value) {
		this(name, value, false);
	}

	public RuntimeConfigProperty(String name, String value, boolean newProperty) {
		this.name = name;
		this.value = value;
		this.newProperty = newProperty;
	}

	/**
	 * Identity is the name alone; value and newProperty are ignored. Two instances with the same
	 * name are equal, so a Set holds one per name. Two null names are also equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof RuntimeConfigProperty)) {
			return false;
		}
		RuntimeConfigProperty o = (RuntimeConfigProperty) other;
		return new EqualsBuilder().append(getName(), o.getName()).isEquals();
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Hashes the name only, to match equals. Calling setName while the object sits in a hash set
	 * or map breaks lookup.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(getName()).toHashCode();
	}

	/**
	 * @return Returns the newProperty.
	 */
	public boolean isNewProperty() {
		return newProperty;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param newProperty
	 *            The newProperty to set.
	 */
	public void setNewProperty(boolean newProperty) {
		this.newProperty = newProperty;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// For example, "a=1". Null fields print as "null".
		return name + "=" + value;
	}
}
