/*
 * Contract for running named persistence statements. Each operation takes a statement id, with an
 * overload that also takes a parameter object.
 */
package com.valsatra.framework.orm;

import com.valsatra.framework.exception.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Persistence operations by statement id; every failure is reported as PersistenceException.
 */
public interface PersistenceStrategy {

    /**
     * Exposes the underlying JDBC connection for work outside the named statements.
     */
    public Connection getConnection();

    public int delete(String statementName) throws PersistenceException;

    public int delete(String statementName, Object obj) throws PersistenceException;

    /**
     * Returns a value of the argument's type; MybatisDao ignores this result.
     */
    public <T> T insert(String statementName, T obj) throws PersistenceException;

    public List queryList(String statementName) throws PersistenceException;

    public List queryList(String statementName, Object obj) throws PersistenceException;

    /**
     * Typed by the caller, so a wrong target type shows up as a ClassCastException at the call
     * site.
     */
    public <T> T queryOne(String statementName) throws PersistenceException;

    public <T> T queryOne(String statementName, Object obj) throws PersistenceException;

    public int update(String statementName) throws PersistenceException;

    public int update(String statementName, Object obj) throws PersistenceException;
}
