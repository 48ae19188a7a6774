/*
 * Implements the PersistenceStrategy insert, update, delete and query operations on a MyBatis
 * SqlSession, and leaves it to subclasses to decide where the session comes from and whether it is
 * closed. Each two-argument operation gets a session from getSqlSession() and resolves the
 * statement name through PersistenceHelper. It then runs the MyBatis call, wraps any exception in
 * PersistenceException, and in a finally block passes the session to closeSqlSession. The
 * one-argument overloads pass a null parameter, which selects the MyBatis call that takes no
 * parameter object.
 */
package com.valsatra.framework.orm.mybatis;

import com.valsatra.framework.exception.PersistenceException;
import com.valsatra.framework.orm.PersistenceStrategy;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;

public abstract class AbstractPersistenceStrategy implements PersistenceStrategy {
    private static Log LOG = LogFactory.getLog(PersistenceStrategy.class);

    @Override
    public Connection getConnection() {
        // Unlike the data operations, this never calls closeSqlSession, so the session is left as
        // getSqlSession returned it.
        return (getSqlSession().getConnection());
    }

    /**
     * @return whether the sqlSession can be closed or not
     */
    protected abstract boolean canSqlSessionClose();

    /**
     * to close the sqlSession,that depends on the PersistenceStrategy
     * @param sqlSession
     */
    protected void closeSqlSession(SqlSession sqlSession) {
        // Subclasses that share one long-lived session return false here so it survives past the
        // first operation, while those that open a session per call return true.
        if (canSqlSessionClose()) {
            sqlSession.close();
        }
    }

    @Override
    public int delete(String statementName) throws PersistenceException {
        return delete(statementName, null);
    }

    @Override
    public int delete(String statementName, Object obj) throws PersistenceException {
        // The session is obtained before the try, so an exception from getSqlSession propagates
        // unwrapped and closeSqlSession is not reached.
        SqlSession sqlSession = getSqlSession();
        try {
            if (obj != null) {
                LOG.debug(new StringBuilder("remove(").append(statementName).append(",")
                        .append(obj).append(")").toString());
                // For example, with database id postgresql, the name user.remove runs
                // user.remove.postgresql if that statement is registered, and user.remove
                // otherwise.
                return sqlSession.delete(get(statementName, sqlSession), obj);
            }
            LOG.debug(new StringBuilder("remove(").append(statementName).append(")").toString());
            return sqlSession.delete(get(statementName, sqlSession));
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        } finally {
            // The finally block runs after the return value is computed, so the row count is
            // already taken when a closing strategy closes the session.
            closeSqlSession(sqlSession);
        }
    }

    /**
     * The same session's configuration is used to check whether the database-specific statement
     * exists.
     */
    private String get(String id, SqlSession sqlSession) {
        return (PersistenceHelper.getDatabaseOrientedSQLMapId(id, sqlSession));
    }

    protected abstract SqlSession getSqlSession();

    protected abstract SqlSession getSqlSession(ExecutorType type);

    @Override
    public <T> T insert(String statementName, T obj) throws PersistenceException {
        SqlSession sqlSession = getSqlSession();
        try {
            LOG.debug(new StringBuilder("insert(").append(statementName).append(",")
                    .append(obj).append(")").toString());
            // The row count from MyBatis is dropped, and the caller gets its own object back with
            // any properties the mapped statement wrote onto it, such as generated keys.
            sqlSession.insert(get(statementName, sqlSession), obj);
            return (obj);
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        } finally {
            closeSqlSession(sqlSession);
        }
    }

    @Override
    public List queryList(String statementName) throws PersistenceException {
        return (queryList(statementName, null));
    }

    @Override
    public List queryList(String statementName, Object obj) throws PersistenceException {
        SqlSession sqlSession = getSqlSession();
        try {
            if (obj != null) {
                LOG.debug(new StringBuilder("queryForList(").append(statementName)
                        .append(",").append(obj).append(")").toString());
                // MyBatis gives an empty list rather than null when no rows match.
                return (sqlSession.selectList(get(statementName, sqlSession), obj));
            }
            LOG.debug(
                    new StringBuilder("queryForList(").append(statementName).append(")").toString());
            return (sqlSession.selectList(get(statementName, sqlSession)));
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        } finally {
            closeSqlSession(sqlSession);
        }
    }

    @Override
    public <T> T queryOne(String statementName) throws PersistenceException {
        return queryOne(statementName, null);
    }

    @Override
    public <T> T queryOne(String statementName, Object obj) throws PersistenceException {
        SqlSession sqlSession = getSqlSession();
        try {
            if (obj != null) {
                LOG.debug(new StringBuilder("queryForObject(").append(statementName)
                        .append(",").append(obj).append(")").toString());
                // The result is unchecked, so a type mismatch shows up at the caller's assignment.
                // No row gives null, and more than one row makes MyBatis throw, which is wrapped
                // below.
                return sqlSession.selectOne(get(statementName, sqlSession), obj);
            }
            LOG.debug(new StringBuilder("queryForObject(").append(statementName)
                    .append(")").toString());
            return sqlSession.selectOne(get(statementName, sqlSession));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PersistenceException(ex);
        } finally {
            closeSqlSession(sqlSession);
        }
    }

    @Override
    public int update(String statementName) throws PersistenceException {
        return update(statementName, null);
    }

    @Override
    public int update(String statementName, Object obj) throws PersistenceException {
        SqlSession sqlSession = getSqlSession();
        try {
            if (obj != null) {
                LOG.debug(new StringBuilder("update(").append(statementName).append(",")
                        .append(obj).append(")").toString());
                // Returns the number of rows MyBatis reports as affected, and the one-argument
                // overload gets the same count.
                return sqlSession.update(get(statementName, sqlSession), obj);
            }
            LOG.debug(new StringBuilder("update(").append(statementName).append(")").toString());
            return sqlSession.update(get(statementName, sqlSession));
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        } finally {
            closeSqlSession(sqlSession);
        }
    }

}
