/*
 * Inserts and counts rows through the mybatis DAO under a class-wide Spring transaction
 * annotation, so the exception from insertAndFail undoes its own insert.
 */
package com.valsatra.framework.transaction.jta;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.valsatra.framework.base.BaseDao;

import org.springframework.transaction.annotation.Transactional;

/**
 * A transactional service of the JTA test, got from the injector just in time.
 */
@Transactional
public class JtaItemService {

	/**
	 * Injected by name: the DAO bound as mybatisDao.
	 */
	@Inject
	@Named("mybatisDao")
	private BaseDao dao;

	public void insert(String name) {
		dao.insert("jta.insert", name);
	}

	public void insertAndFail(String name) {
		dao.insert("jta.insert", name);
		throw new IllegalStateException("after insert");
	}

	public void mandatoryInsert(String name) {
		dao.insert("jta.insert", name);
	}

	public int count(String name) {
		// The cast assumes jta.count yields an Integer; a null result throws NullPointerException
		// on unboxing.
		return (Integer) dao.queryData("jta.count", name);
	}
}
