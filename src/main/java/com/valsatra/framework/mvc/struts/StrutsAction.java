/*
 * Base class for Struts2 actions. Struts injects the request, response and session map through the
 * Aware setters. prepare reads EasyUI paging parameters into pageRoll before the action runs.
 * Subclasses fill pageRoll, then call setEasyUIResults to publish the total and row data as the
 * result object.
 */
package com.valsatra.framework.mvc.struts;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;
import com.valsatra.framework.base.BaseAction;
import com.valsatra.framework.utils.ActionUtil;
import com.valsatra.framework.utils.CheckMobile;
import com.valsatra.framework.utils.PageRoll;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;
import org.json.JSONObject;

public abstract class StrutsAction extends ActionSupport implements BaseAction,
		SessionAware, ServletRequestAware, ServletResponseAware, Preparable {

	private static final long serialVersionUID = 5763796396440336150L;

	private String execution;

	public String getExecution() {
		return execution;
	}

	public void setExecution(String execution) {
		this.execution = execution;
	}
		
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected Map<String, Object> sessionMap;

	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setSession(Map<String, Object> att) {
		this.sessionMap = att;
	}
	
	/**
	 * Must be filled by the subclass before setEasyUIResults reads it.
	 */
	public PageRoll pageRoll = new PageRoll();
	/**
	 * 返回结果对象
	 */
	private Object results = new Object();
	/**
	 * Shared JSON object per action instance, for subclasses to fill.
	 */
	public JSONObject json = new JSONObject();

	/**
	 * 显示结果.
	 */
	public void setEasyUIResults() {
		Map<String, Object> rs = new HashMap<String, Object>();
		// EasyUI grids expect the keys "total" and "rows".
		rs.put("total", pageRoll.getTotalRows());
		rs.put("rows", pageRoll.getList());
		setResultObject(rs);
	}

	/**
	 * 设置返回对象
	 * @param results
	 */
	public void setResultObject(Object results){
		this.results = results;
	}
	
	/**
	 * 获取返回对象
	 * @return
	 */
	public Object getResultObject(){
		return results;
	}
	
	/**
	 * 获取当前登录用户信息
	 * @return
	 */
	public Map<String,String> getCurrentUser(){
		// Reads the session through ActionUtil, not the injected sessionMap. It returns null when
		// no "userMap" attribute is set.
		return (Map<String, String>) ActionUtil.getRequest().getSession().getAttribute("userMap");
	}

	@Override
	public void prepare() throws Exception { //EasyUI 接收
		// A missing or non-numeric "rows" means one page of Integer.MAX_VALUE rows, so everything
		// is returned. A bad "page" falls back to 1.
		pageRoll.setPageSize(NumberUtils.toInt(ActionUtil.getParameter("rows"), Integer.MAX_VALUE));
		pageRoll.setCurrentPage(NumberUtils.toInt(ActionUtil.getParameter("page"), 1));
	}
	
	public boolean isMobile(){
        // Needs the injected request; the servlet API treats header names case-insensitively.
        return CheckMobile.check(request.getHeader("user-Agent"));
	}
}
