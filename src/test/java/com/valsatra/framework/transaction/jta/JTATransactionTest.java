/*
 * Starts the application through its servlet listener on an Atomikos transaction manager and an H2
 * XA data source bound in a mock JNDI tree, then exercises the transactional JtaItemService.
 * startApplication must finish before the tests, because three of them use the static service it
 * fetches. The tests check commit on return and rollback on an unchecked exception. They also
 * check that mandatoryInsert, called with no surrounding transaction, fails with
 * IllegalTransactionStateException, and that probing the database environment without its test
 * configuration leaves the JNDI data source null.
 */
package com.valsatra.framework.transaction.jta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.atomikos.icatch.jta.UserTransactionManager;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.ApplicationContextLoaderListener;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.utils.env.DatabaseEnvironment;

import java.util.Properties;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.IllegalTransactionStateException;

/**
 * JTA transactions through the listener, on Atomikos standing in for the server's JTA in JNDI.
 */
public class JTATransactionTest {

	private static JtaItemService service;

	@BeforeClass
	public static void startApplication() throws Exception {
		// Atomikos transaction logs go under target.
		System.setProperty("com.atomikos.icatch.log_base_dir", "target/atomikos");
		UserTransactionManager tm = new UserTransactionManager();
		// The manager is initialized before it is bound into JNDI and used.
		tm.init();
		AtomikosDataSourceBean ds = new AtomikosDataSourceBean();
		ds.setUniqueResourceName("valsatra");
		ds.setXaDataSourceClassName("org.h2.jdbcx.JdbcDataSource");
		Properties xa = new Properties();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so rows
		// written by one service call are still there for count.
		xa.setProperty("URL", "jdbc:h2:mem:valsatra;DB_CLOSE_DELAY=-1");
		xa.setProperty("user", "sa");
		ds.setXaProperties(xa);
		// Local transaction mode lets Atomikos connections also be used outside a JTA transaction.
		ds.setLocalTransactionMode(true);
		// The builder becomes the JVM-wide initial context factory, so the listener's JNDI lookups
		// see the three bindings below.
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("java:comp/UserTransaction", tm);
		jndi.bind("java:comp/TransactionManager", tm);
		jndi.bind("java:comp/env/jdbc/valsatra", ds);
		// The listener builds the application context; the JNDI bindings above must exist before
		// this call.
		new ApplicationContextLoaderListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		service = ServiceContext.get(JtaItemService.class);
	}

	@Test
	public void commitsOnReturnAndRollsBackOnThrow() {
		service.insert("kept");
		try {
			service.insertAndFail("lost");
			fail();
		} catch (IllegalStateException expected) {
		}
		// insert committed on return; insertAndFail threw after inserting and its row was rolled
		// back, giving 1 and 0. The 1 assumes no other test inserted 'kept' into this shared
		// database.
		assertEquals(1, service.count("kept"));
		assertEquals(0, service.count("lost"));
	}

	@Test
	public void probeWithoutConfigurationLeavesSettingsNull() {
		// this classpath has no mybatis-config-test.xml
		ApplicationConfigure.setTestEnvironment(true);
		try {
			DatabaseEnvironment environment = new DatabaseEnvironment();
			environment.probe();
			assertNull(environment.getJndiDataSource());
		} finally {
			// Reset in finally so the other tests run outside the test environment.
			ApplicationConfigure.setTestEnvironment(false);
		}
	}

	@Test(expected = IllegalTransactionStateException.class)
	public void extensionAttributeReachesInterceptor() {
		// Called with no open transaction, so the call fails only if this method's transaction
		// settings demand an existing one.
		service.mandatoryInsert("never");
	}
}
