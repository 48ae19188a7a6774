/*
 * Describes a service method with plain fields. Nothing here checks that the class really has such
 * a method, and each field stays null until its setter is called.
 */
package com.valsatra.framework.aop;

/**
 * One configured service method: its class, name and, when given, return and parameter types.
 */
public class ServiceAOP {

	private Class<?> serviceClass;

	private String methodName;

	private Class<?> returnType;

	private Class<?>[] parameterTypes;

	public Class<?> getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Class<?> getReturnType() {
		return returnType;
	}

	public void setReturnType(Class<?> returnType) {
		this.returnType = returnType;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	/**
	 * The array is stored as given rather than copied, so changing it later also changes this
	 * description.
	 */
	public void setParameterTypes(Class<?>[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}
}
