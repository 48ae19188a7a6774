/*
 * Applies request-method rules per action. An action whose isAllowed returns true runs at once,
 * skipping both the POST check and the timing log. An OnlyPostAllow action hit by any method other
 * than POST gets the "invalidate-request" result code, and the action is never invoked.
 */
package com.valsatra.framework.mvc.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.valsatra.framework.utils.ActionUtil;
import com.valsatra.framework.utils.InterceptorProcessTimeLogUtil;

/**
 * 请求方法拦截器, 只允许POST请求
 * 
 */
public class RequestMethodInterceptor extends AbstractInterceptor {
	
	private static final long serialVersionUID = -4587068801838869583L;
	
	private final static String INVALIDATE_METHOD = "invalidate-request";

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		Object action = invocation.getAction();
		if(action instanceof GetMethodAllowed && ((GetMethodAllowed) action).isAllowed()){
			return invocation.invoke();
		}
		if (action instanceof OnlyPostAllow  && !"post".equalsIgnoreCase(ActionUtil.getRequest().getMethod())) {
			return INVALIDATE_METHOD;
		}
		// 时间统计
		InterceptorProcessTimeLogUtil.log(this);
		return invocation.invoke();
	}

}
