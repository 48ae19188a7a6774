package com.valsatra.test.web;

import com.valsatra.framework.mvc.struts.interceptor.GetMethodAllowed;

/**
 * The same page, also open to GET.
 */
public class OpenPageAction extends PageAction implements GetMethodAllowed {
	@Override
	public boolean isAllowed() {
		return true;
	}
}
