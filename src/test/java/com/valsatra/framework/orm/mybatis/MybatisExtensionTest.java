/*
 * Checks what the MyBatis configuration extension adds to the shared Configuration: statements
 * from plugin, listed, database-specific and annotated mappers, and which interceptors are
 * registered. Every statement is run through the named mybatisDao.
 */
package com.valsatra.framework.orm.mybatis;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.ioc.ServiceContext;
import com.valsatra.framework.orm.mybatis.extensions.MybatisAssistant;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

/** The MyBatis configuration extension, outside develop mode. */
public class MybatisExtensionTest extends ServiceTestCase {
	static BaseDao dao() {
		return ServiceContext.get(Injector.class).getInstance(Key.get(BaseDao.class, Names.named("mybatisDao")));
	}

	public void testJob() {
		// MybatisAssistant exposes the very Configuration behind the SqlSessionFactory.
		assertSame(ServiceContext.get(SqlSessionFactory.class).getConfiguration(), MybatisAssistant.getConfiguration());
		assertEquals("plugin", dao().queryData("mb.plugin.mbValue", null));
	}

	public void testInterceptorRules() {
		int count = 0;
		for (Interceptor interceptor : MybatisAssistant.getConfiguration().getInterceptors()) {
			assertFalse(interceptor instanceof MbInterceptor.Dev);
			// Dev is also an MbInterceptor, so asserting its absence first leaves exactly one
			// plain instance to count.
			count += interceptor instanceof MbInterceptor ? 1 : 0;
		}
		assertEquals(1, count);
	}

	public void testListedMappers() {
		assertEquals("listed", dao().queryData("mb.listed.mbValue", null));
		// The Oracle-specific mapper is not loaded on H2.
		assertFalse(MybatisAssistant.getConfiguration().hasStatement("mb.oracle.mbValue"));
	}

	public void testDatabaseAndAnnotatedMappers() {
		assertEquals("h2", dao().queryData("mb.h2.mbValue", null));
		// Annotated statement ids are the interface's full name plus the method name.
		assertEquals("annotated", dao().queryData(MbMapper.class.getName() + ".mbAnnotated", null));
	}
}
