/*
 * Slices a fixed list by the page and size in the inherited pageRoll, records the total, and
 * writes the EasyUI result as JSON itself, returning NONE so no view is rendered.
 */
package com.valsatra.test.web;

import com.valsatra.framework.mvc.struts.StrutsAction;
import com.valsatra.framework.mvc.struts.interceptor.OnlyPostAllow;
import com.valsatra.framework.utils.ActionUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers one page of five fixed rows as EasyUI JSON; POST only.
 */
public class PageAction extends StrutsAction implements OnlyPostAllow {
	private static final List<String> ROWS = Arrays.asList("a", "b", "c", "d", "e");

	@Override
	public String execute() {
		// The long cast keeps the product from overflowing int; page 2 of size 2 gives from = 2,
		// rows c and d.
		long from = (long) (pageRoll.getCurrentPage() - 1) * pageRoll.getPageSize();
		pageRoll.setTotalRows(ROWS.size());
		// Both ends are clamped to 5, so a page past the end gives an empty list.
		pageRoll.setList(ROWS.subList((int) Math.min(from, ROWS.size()),
				(int) Math.min(from + pageRoll.getPageSize(), ROWS.size())));
		setEasyUIResults();
		ActionUtil.sendJson(new JSONObject((Map) getResultObject()));
		return NONE;
	}
}
