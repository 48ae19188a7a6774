/*
 * Adapts the PersistenceStrategy named mybatis to the BaseDao interface that services such as
 * BookServiceImpl use. Each method passes the statement and item straight through, and queryData
 * maps to queryOne.
 */
package com.valsatra.framework.orm.mybatis;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.orm.PersistenceStrategy;

import java.util.List;

/**
 * BaseDao over the MyBatis persistence strategy bound for the current transaction manager.
 */
public class MybatisDao implements BaseDao {
    /**
     * The field is filled by Guice injection, so an instance created with new has a null strategy
     * and fails on its first call.
     */
    @Inject
    @Named("mybatis")
    private PersistenceStrategy persistenceStrategy;

    @Override
    public void insert(String statement, Object item) throws BaseException {
        // The returned object, and the row counts from delete and update below, are discarded
        // because BaseDao's write methods return void.
        persistenceStrategy.insert(statement, item);
    }

    @Override
    public void delete(String statement, Object item) throws BaseException {
        persistenceStrategy.delete(statement, item);
    }

    @Override
    public void update(String statement, Object item) throws BaseException {
        persistenceStrategy.update(statement, item);
    }

    @Override
    public List queryList(String statement, Object item) throws BaseException {
        return persistenceStrategy.queryList(statement, item);
    }

    @Override
    public Object queryData(String statement, Object item) throws BaseException {
        return persistenceStrategy.queryOne(statement, item);
    }
}
