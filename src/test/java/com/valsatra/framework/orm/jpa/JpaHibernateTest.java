/*
 * Checks the JPA layer on Hibernate against an in-memory H2 database bound in JNDI: the
 * persistence unit built from the extension and class scan, how global settings override defaults,
 * and the named Hibernate DAO's writes, queries and rollback.
 */
package com.valsatra.framework.orm.jpa;

import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.exception.PersistenceException;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitInfo;

import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.jpa.HibernatePersistenceProvider;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

public class JpaHibernateTest extends ServiceTestCase {
	/**
	 * The DAO's write methods take the entity class name as their first argument.
	 */
	private static final String ITEM = JpaItem.class.getName();

	/**
	 * Injected through ServiceContext to obtain the DAO bound as hibernateDao.
	 */
	public static class Items {
		@Inject
		@Named("hibernateDao")
		BaseDao dao;
	}

	@Override
	protected void setUp() throws Exception {
		// Bound before super.setUp so the startup it runs finds the data source; DB_CLOSE_DELAY=-1
		// keeps the in-memory database alive between connections, and the empty builder replaces
		// any earlier JNDI context.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/jpa",
				JdbcConnectionPool.create("jdbc:h2:mem:jpa;DB_CLOSE_DELAY=-1", "sa", ""));
		super.setUp();
	}

	public void testUnitBuiltFromExtensionAndScan() {
		PersistenceUnitBuilder builder = PersistenceUnitBuilder.newInsance();
		// Only the first unit is examined.
		PersistenceUnitInfo unit = builder.getPersistenceUnitInfos().values().iterator().next();
		assertTrue(unit.getManagedClassNames().containsAll(Arrays.asList(ITEM, JpaNote.class.getName())));
		// Builds a factory straight from the unit, outside the DAO, and closes it in finally.
		EntityManagerFactory emf = builder.createNativeEntityManagerFactory(unit);
		try {
			EntityManager em = emf.createEntityManager();
			em.getTransaction().begin();
			em.persist(new JpaNote());
			em.getTransaction().commit();
			assertEquals(1L, em.createQuery("select count(n) from JpaNote n").getSingleResult());
		} finally {
			emf.close();
		}
	}

	public void testGlobalOverridesDefault() {
		JPASetting setting = JPASettingReader.newInstance().getSetting();
		assertEquals(HibernatePersistenceProvider.class.getName(), setting.getPersistenceProvider());
		// hbm2ddl create builds the tables the DAO tests below write to.
		assertEquals("create", setting.getProperties().get("hibernate.hbm2ddl.auto"));
		// kept where global is missing or blank
		assertEquals("RESOURCE_LOCAL", setting.getTransactionType());
		assertEquals("NONE", setting.getValidationMode());
	}

	public void testUnitWithoutProviderRefused() {
		try {
			// A bare MutablePersistenceUnitInfo names no provider class.
			PersistenceUnitBuilder.newInsance().createNativeEntityManagerFactory(new MutablePersistenceUnitInfo());
			fail();
		} catch (javax.persistence.PersistenceException ex) {
			// The builder wraps the refusal, so its text is on the cause.
			assertTrue(ex.getCause().getMessage().startsWith("No PersistenceProvider specified"));
		}
	}

	public void testHibernateDaoWritesAndQueries() {
		BaseDao dao = ServiceContext.get(Items.class).dao;
		JpaItem item = new JpaItem();
		item.name = "first";
		dao.insert(ITEM, item);
		// Named parameter here, positional ?1 below; counts come back as Long.
		List<JpaItem> found = dao.queryList("from JpaItem where name = :name", Collections.singletonMap("name", "first"));
		assertEquals(item.id, found.get(0).id);
		found.get(0).name = "second";
		dao.update(ITEM, found.get(0));
		assertEquals(1L, dao.queryData("select count(i) from JpaItem i where name = ?1", "second"));
		// Deleting the one row leaves the count at 0; null passes no parameter.
		dao.delete(ITEM, found.get(0));
		assertEquals(0L, dao.queryData("select count(i) from JpaItem i", null));
	}

	public void testFailedWriteRolledBack() {
		BaseDao dao = ServiceContext.get(Items.class).dao;
		JpaItem item = new JpaItem();
		item.name = "rolled";
		// Sixteen characters against a column of five, so the insert fails.
		item.tags.add("longer than five");
		try {
			dao.insert(ITEM, item);
			fail();
		} catch (PersistenceException expected) {
		}
		// A count of 0 shows the item's row, already inserted, was rolled back with the failed
		// tag.
		assertEquals(0L, dao.queryData("select count(i) from JpaItem i where name = ?1", "rolled"));
	}
}
