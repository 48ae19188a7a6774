/*
 * Carries a page request and its result. Callers set pageSize and a 1-based currentPage, and a
 * service such as BookServiceImpl.page fills totalRows and list.
 */
package com.valsatra.framework.utils;

import java.util.List;

/**
 * 分页信息
 */
public class PageRoll {

	private int pageSize;

	private int currentPage;

	private int totalRows;

	/**
	 * Raw list holding only the current page's rows; it is null until set.
	 */
	private List list;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}
