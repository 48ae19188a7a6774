/*
 * Serves every operation from one injected SqlSession, which it never closes, so that session's
 * lifetime and transactions rest with whoever supplies it.
 */
package com.valsatra.framework.orm.mybatis;

import com.google.inject.Inject;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;

public class PersistenceStrategyJDBC extends AbstractPersistenceStrategy {
    @Inject
    private SqlSession sqlSession;

    @Override
    protected boolean canSqlSessionClose() {
        return false;
    }

    @Override
    protected SqlSession getSqlSession() {
        return sqlSession;
    }

    @Override
    protected SqlSession getSqlSession(ExecutorType type) {
        // The requested executor type is ignored.
        return (getSqlSession());
    }
}
