package com.valsatra.framework.utils.jndi;

import javax.naming.NamingException;

/**
 * The object bound under a JNDI name is not of the required type.
 */
public class TypeMismatchNamingException extends NamingException {
	private static final long serialVersionUID = 2893735634937862453L;

	public TypeMismatchNamingException(String jndiName, Class<?> requiredType, Class<?> actualType) {
		super(new StringBuilder("Object of type [").append(actualType).append("] available at JNDI location [")
				.append(jndiName).append("] is not assignable to [").append(requiredType.getName()).append("]")
				.toString());
	}
}
