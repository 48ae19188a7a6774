/*
 * Implements BookService over the BaseDao bound as mybatisDao, running statements from the book
 * namespace; add can be made to fail after its insert, so the rollback of its transaction can be
 * seen.
 */
package com.valsatra.example;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.utils.PageRoll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Each method runs in one JDBC transaction: a throw rolls back what it wrote.
 */
@Transactional
public class BookServiceImpl implements BookService {
	@Inject
	@Named("mybatisDao")
	private BaseDao dao;

	@Override
	public Book add(Book book) {
		dao.insert("book.insert", book);
		// Boolean.TRUE.equals treats a null fail as false, so only an explicit true makes add
		// throw.
		if (Boolean.TRUE.equals(book.getFail())) {
			throw new IllegalStateException("book " + book.getId() + " inserted, then failed");
		}
		return book;
	}

	@Override
	public List<Book> list() {
		return dao.queryList("book.list", null);
	}

	@Override
	public void page(PageRoll pageRoll) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rows", pageRoll.getPageSize());
		// For page 3 with 10 rows this gives an offset of (3 - 1) * 10 = 20. The long cast applies
		// before the multiplication, so the product cannot overflow int.
		params.put("offset", (long) (pageRoll.getCurrentPage() - 1) * pageRoll.getPageSize());
		// The count and the page query run in the same transaction as this method.
		pageRoll.setTotalRows((Integer) dao.queryData("book.count", null));
		pageRoll.setList(dao.queryList("book.page", params));
	}
}
