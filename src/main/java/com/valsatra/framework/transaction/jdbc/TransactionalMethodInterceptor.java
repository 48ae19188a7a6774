/*
 * Wraps an intercepted method call in a MyBatis managed SqlSession bound to the current thread. If
 * the thread already has a managed session, the call joins it and leaves commit and close to the
 * caller that started it. Otherwise a SIMPLE, READ_COMMITTED session is started here, committed
 * with force after a normal return, and closed in the finally block. On any throwable the session
 * is rolled back, even an inherited one, and the throwable is rethrown.
 */
package com.valsatra.framework.transaction.jdbc;

import java.lang.reflect.Method;

import javax.inject.Inject;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.session.TransactionIsolationLevel;

public final class TransactionalMethodInterceptor implements MethodInterceptor {

  private final Log log = LogFactory.getLog(TransactionalMethodInterceptor.class);

  @Inject
  private SqlSessionManager sqlSessionManager;

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    Method interceptedMethod = invocation.getMethod();
    // Built only when debug logging is on, so the formatting cost is skipped otherwise; it is read
    // only inside the same isDebugEnabled guard.
    String debugPrefix = null;
    boolean closeSession = false;
    if (log.isDebugEnabled()) {
      debugPrefix =
          String.format("[Intercepted method: %s.%s]", interceptedMethod.getDeclaringClass().getName(),
              interceptedMethod.getName());
    }
    // Captured once, before proceeding, because it decides both commit and close; this keeps a
    // nested interceptor from ending the session an outer one owns.
    boolean isSessionInherited = sqlSessionManager.isManagedSessionStarted();
    if (isSessionInherited) {
      if (log.isDebugEnabled()) {
        log.debug(String.format("%s - SqlSession already set for thread: %s", debugPrefix, Thread.currentThread()
            .getId()));
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug(String.format("%s - SqlSession not set for thread: %s, creating a new one", debugPrefix, Thread
            .currentThread().getId()));
      }
      sqlSessionManager.startManagedSession(ExecutorType.SIMPLE, TransactionIsolationLevel.READ_COMMITTED);
    }
    Object object = null;
    try {
      object = invocation.proceed();
      if (!isSessionInherited) {
        sqlSessionManager.commit(true);
      }
    } catch (Throwable t) {
      // Only suppresses the "inherited, skipped close" debug message after a failure; whether the
      // session is closed still depends on isSessionInherited alone.
      closeSession = true;
      // Rolls back even an inherited session, so a failure in a nested call also undoes the outer
      // call's work.
      sqlSessionManager.rollback(true);
      throw t;
    } finally {
      if (!isSessionInherited) {
        if (log.isDebugEnabled()) {
          log.debug(String.format("%s - SqlSession of thread: %s terminated its life-cycle, closing it", debugPrefix,
              Thread.currentThread().getId()));
        }
        // Runs after both success and failure for a session this call started, so the thread has
        // no managed session left for its next call.
        sqlSessionManager.close();
      } else if (log.isDebugEnabled() && !closeSession) {
        log.debug(String.format("%s - SqlSession of thread: %s is inherited, skipped close operation", debugPrefix,
            Thread.currentThread().getId()));
      }
    }
    return object;
  }

  public void setSqlSessionManager(SqlSessionManager sqlSessionManager) {
    this.sqlSessionManager = sqlSessionManager;
  }

}
