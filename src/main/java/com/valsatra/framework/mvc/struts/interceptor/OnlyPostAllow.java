package com.valsatra.framework.mvc.struts.interceptor;

/**
  * Struts 请求方法允许拦截器(POST)
  * 使用Action类实现标识类，实现此接口的Action类将无法通过GET方式访问
 */
public interface OnlyPostAllow {

}
