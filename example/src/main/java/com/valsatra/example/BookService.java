package com.valsatra.example;

import com.valsatra.framework.utils.PageRoll;

import java.util.List;

/**
 * Books, bound to BookServiceImpl in guice/guice-module.xml.
 */
public interface BookService {
	public Book add(Book book);

	public List<Book> list();

	/**
	 * Fills the total and the rows of the page that pageRoll names.
	 */
	public void page(PageRoll pageRoll);
}
