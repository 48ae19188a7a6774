package com.valsatra.framework.orm.mybatis;

import com.google.inject.Inject;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Opens a new session from the factory for every operation.
 */
public class PersistenceStrategyJTA extends AbstractPersistenceStrategy {
    private final SqlSessionFactory sqlSessionFactory;

    @Inject
    protected PersistenceStrategyJTA(SqlSessionFactory sqlSessionFactory) {
        this.sqlSessionFactory = sqlSessionFactory;
    }

    @Override
    protected boolean canSqlSessionClose() {
        // Each operation gets its own session, so it must be closed afterwards or it leaks.
        return true;
    }

    @Override
    protected SqlSession getSqlSession() {
        // Uses the factory's default executor type.
        return (sqlSessionFactory.openSession());
    }

    @Override
    protected SqlSession getSqlSession(ExecutorType type) {
        /**
         * the type will be one of the three type:
         * <li>ExecutorType.SIMPLE </li>
         * <li>ExecutorType.REUSE </li>
         * <li>ExecutorType.BATCH </li>
         * Normally use the ExecutorType.SIMPLE by default.
         */
        return (sqlSessionFactory.openSession(type));
    }

}
