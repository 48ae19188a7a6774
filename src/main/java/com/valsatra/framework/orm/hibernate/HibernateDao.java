package com.valsatra.framework.orm.hibernate;

import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.exception.PersistenceException;
import com.valsatra.framework.orm.jpa.PersistenceUnitBuilder;

import java.util.List;
import java.util.Map;

import javax.persistence.spi.PersistenceUnitInfo;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * BaseDao through Hibernate on the persistence unit that PersistenceUnitBuilder builds. For
 * insert, update and delete the statement is the entity name, and each write runs in its own
 * transaction; for queries it is an HQL query whose parameters come from the item (a Map binds by
 * name, any other value binds ?1, null binds nothing).
 */
public class HibernateDao implements BaseDao {

	/**
	 * Built on first use, so the injector builds without any JPA setting.
	 */
	private static SessionFactory sessionFactory;

	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			PersistenceUnitBuilder builder = PersistenceUnitBuilder.newInsance();
			if (builder.getPersistenceUnitInfos().isEmpty()) {
				throw new PersistenceException("No JPA persistence unit is configured");
			}
			PersistenceUnitInfo unit = builder.getPersistenceUnitInfos().values().iterator().next();
			sessionFactory = builder.createNativeEntityManagerFactory(unit).unwrap(SessionFactory.class);
		}
		return sessionFactory;
	}

	private interface Work {
		Object execute(Session session);
	}

	private Object write(Work work) {
		Session session = getSessionFactory().openSession();
		Transaction transaction = null;
		try {
			transaction = session.beginTransaction();
			Object result = work.execute(session);
			transaction.commit();
			return result;
		} catch (Exception ex) {
			if (transaction != null && transaction.isActive()) {
				transaction.rollback();
			}
			throw new PersistenceException(ex);
		} finally {
			session.close();
		}
	}

	private Query<?> createQuery(Session session, String statement, Object item) {
		Query<?> query = session.createQuery(statement);
		if (item instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
				query.setParameter(String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (item != null) {
			query.setParameter(1, item);
		}
		return query;
	}

	@Override
	public void insert(final String statement, final Object item) throws BaseException {
		write(new Work() {
			public Object execute(Session session) {
				return session.save(statement, item);
			}
		});
	}

	@Override
	public void delete(final String statement, final Object item) throws BaseException {
		write(new Work() {
			public Object execute(Session session) {
				// Hibernate built as a JPA unit refuses to delete a detached instance, so it is merged first.
				session.delete(statement, session.merge(statement, item));
				return null;
			}
		});
	}

	@Override
	public void update(final String statement, final Object item) throws BaseException {
		write(new Work() {
			public Object execute(Session session) {
				session.update(statement, item);
				return null;
			}
		});
	}

	@Override
	public List queryList(String statement, Object item) throws BaseException {
		return (List) query(statement, item, false);
	}

	@Override
	public Object queryData(String statement, Object item) throws BaseException {
		return query(statement, item, true);
	}

	private Object query(String statement, Object item, boolean unique) {
		Session session = getSessionFactory().openSession();
		try {
			Query<?> query = createQuery(session, statement, item);
			return unique ? query.uniqueResult() : query.list();
		} catch (Exception ex) {
			throw new PersistenceException(ex);
		} finally {
			session.close();
		}
	}
}
