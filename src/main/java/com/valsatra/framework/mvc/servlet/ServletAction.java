/*
 * Abstract servlet base that tags servlet controllers as BaseAction without adding behaviour.
 */
package com.valsatra.framework.mvc.servlet;

import com.valsatra.framework.base.BaseAction;

import javax.servlet.http.HttpServlet;

/**
 * Servlet 基本控制器
 * 
 */
public abstract class ServletAction extends HttpServlet implements BaseAction{

	private static final long serialVersionUID = -8752941513569836712L;
	
}
