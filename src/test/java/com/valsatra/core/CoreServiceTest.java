/*
 * Runs under ServiceTestCase and checks the services it builds: how competing Guice binds for one
 * type are resolved, the named MyBatis DAO, nested transactions and table initialisation. The
 * nested types are the bind targets and transactional beans; the tests fetch them from
 * ServiceContext and assert which implementation, scope and data come back.
 */
package com.valsatra.core;

import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.init.InitTables;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.ioc.guice.BindDatabase;
import com.valsatra.framework.ioc.guice.DefaultModule;
import com.valsatra.framework.ioc.guice.annotation.AutoBind;
import com.valsatra.framework.transaction.TransactionalContext;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Services of the test harness: Guice binds, the MyBatis DAO, transactions and table
 * initialisation.
 */
public class CoreServiceTest extends ServiceTestCase {
	public interface Greeter {}
	public static class XmlGreeter implements Greeter {}
	@AutoBind
	public static class AnnotatedGreeter implements Greeter {}

	public static class Shape {}
	@AutoBind(bindClass = Shape.class)
	public static class Circle extends Shape {}

	/**
	 * Neither is annotated; the H2 implementation is expected to be chosen for the test database.
	 */
	public interface Dialect {}
	public static class AnyDialect implements Dialect {}
	public static class H2Dialect implements Dialect {}

	/**
	 * AnyStore and H2Store are both auto-bound; the one marked for H2 is expected to win.
	 */
	public interface Store {}
	@AutoBind
	public static class AnyStore implements Store {}
	@AutoBind(database = BindDatabase.H2)
	public static class H2Store implements Store {}

	/**
	 * Both modules bind the same named constant, so only one can be installed; "h2" is expected.
	 */
	public static class AnyModule extends AbstractModule {
		protected void configure() {
			bindConstant().annotatedWith(Names.named("core.module")).to("any");
		}
	}

	public static class H2Module extends AbstractModule {
		protected void configure() {
			bindConstant().annotatedWith(Names.named("core.module")).to("h2");
		}
	}

	/**
	 * Its insert runs in a transaction that an exception thrown here is expected to roll back.
	 */
	@Transactional
	public static class Inner {
		@Inject
		@Named("mybatisDao")
		BaseDao dao;

		public void add(int id, boolean fail) {
			dao.insert("core.insert", row(id, "tx"));
			if (fail) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Calls Inner inside one transaction context, so Inner's insert is expected to join it and
	 * roll back with Outer's exception.
	 */
	@TransactionalContext
	public static class Outer {
		@Inject
		Inner inner;

		public void add(int id, boolean fail) {
			inner.add(id, false);
			if (fail) {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Fetches the DAO by its name from the injector held in ServiceContext.
	 */
	private BaseDao dao() {
		return ServiceContext.get(Injector.class).getInstance(Key.get(BaseDao.class, Names.named("mybatisDao")));
	}

	private static Map<String, Object> row(int id, String name) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", id);
		row.put("name", name);
		return row;
	}

	public void testServicesComeFromTheTestConfiguration() {
		assertTrue(ApplicationConfigure.isTestEnvironment());
		assertEquals("test", ServiceContext.get(SqlSessionFactory.class).getConfiguration().getEnvironment().getId());
	}

	public void testXmlBindsWinAndDatabasePicks() {
		assertSame(XmlGreeter.class, ServiceContext.get(Greeter.class).getClass());
		assertSame(ServiceContext.get(Greeter.class), ServiceContext.get(Greeter.class));
		assertSame(H2Dialect.class, ServiceContext.get(Dialect.class).getClass());
		// Unlike Greeter, Dialect is not a singleton: two lookups give two instances.
		assertNotSame(ServiceContext.get(Dialect.class), ServiceContext.get(Dialect.class));
		assertSame(H2Store.class, ServiceContext.get(Store.class).getClass());
		assertEquals("h2", ServiceContext.get(Injector.class).getInstance(Key.get(String.class, Names.named("core.module"))));
		assertSame(Circle.class, ServiceContext.get(Shape.class).getClass());
		// the provider's injector is built; configuring the module again still finds the binds
		boolean bound = false;
		// Elements.getElements records the module's binds by configuring it again without building
		// an injector.
		for (Element element : Elements.getElements(new DefaultModule())) {
			bound |= element instanceof Binding && ((Binding<?>) element).getKey().equals(Key.get(Greeter.class));
		}
		assertTrue(bound);
	}

	public void testMybatisDaoPrefersTheDatabaseStatement() {
		BaseDao dao = dao();
		dao.insert("core.insert", row(100, "a"));
		dao.insert("core.insert", row(101, "b"));
		dao.update("core.update", row(100, "c"));
		dao.delete("core.delete", row(101, null));
		// Row 101 was deleted and row 100 renamed to c.
		assertEquals(Arrays.asList("c"), dao.queryList("core.names", 100));
		// "@h2" shows the H2 variant of core.name ran instead of the generic statement.
		assertEquals("c@h2", dao.queryData("core.name", 100));
	}

	public void testTransactionsRollBackAndJoin() {
		Outer outer = ServiceContext.get(Outer.class);
		outer.add(200, false);
		try {
			outer.add(201, true);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			outer.inner.add(202, true);
			fail();
		} catch (IllegalStateException expected) {
		}
		// Only the committed row 200 is expected: 201 was rolled back with Outer's exception and
		// 202 with Inner's own.
		assertEquals(Arrays.asList("tx"), dao().queryList("core.names", 200));
	}

	public void testInitScriptSkipsAnExistingTable() {
		// The seed row already exists; a second init leaves the count at 1 because the existing
		// table is skipped.
		assertEquals(1, dao().queryData("core.count", "seed"));
		InitTables.init();
		assertEquals(1, dao().queryData("core.count", "seed"));
	}
}
