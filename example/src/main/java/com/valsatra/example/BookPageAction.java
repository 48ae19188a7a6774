/*
 * Serves one page of books as JSON: execute has BookService fill the inherited pageRoll, then
 * calls setEasyUIResults and writes the result map to the response itself.
 */
package com.valsatra.example;

import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.mvc.struts.StrutsAction;
import com.valsatra.framework.mvc.struts.interceptor.OnlyPostAllow;
import com.valsatra.framework.utils.ActionUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * /books.action: POST page and rows, get {"total":..,"rows":[..]}; GET is refused.
 */
public class BookPageAction extends StrutsAction implements OnlyPostAllow {
	private static final long serialVersionUID = 1L;

	@Override
	public String execute() {
		ServiceContext.get(BookService.class).page(pageRoll);
		setEasyUIResults();
		ActionUtil.sendJson(new JSONObject((Map) getResultObject()));
		// NONE tells Struts to render no result, since the JSON has already been sent.
		return NONE;
	}
}
