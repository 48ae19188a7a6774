/*
 * Lets an action opt out of request-method checks by returning true.
 */
package com.valsatra.framework.mvc.struts.interceptor;

/**
  * Struts 请求方法允许拦截器(GET)
  * 使用Action类实现标识类，设置true则允许GET方式请求
 */
public interface GetMethodAllowed {
	
	public boolean isAllowed();
	
}
