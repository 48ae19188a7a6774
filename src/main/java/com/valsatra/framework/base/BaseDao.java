/*
 * Data access contract in which each call takes a statement string and a parameter object and may
 * throw BaseException. queryList returns a raw List and queryData returns a single object.
 */
package com.valsatra.framework.base;

import com.valsatra.framework.exception.BaseException;

import java.util.List;

public interface BaseDao {

	public void insert(String statement, Object item) throws BaseException;

	public void delete(String statement, Object item) throws BaseException;

	public void update(String statement, Object item) throws BaseException;

	public List queryList(String statement, Object item) throws BaseException;

	public Object queryData(String statement, Object item) throws BaseException;

}
