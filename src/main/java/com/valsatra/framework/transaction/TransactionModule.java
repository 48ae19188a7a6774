/*
 * Guice module that binds the MyBatis and Hibernate BaseDao implementations under names and,
 * depending on the configured transaction manager, a named PersistenceStrategy and a transaction
 * interceptor. With jdbc, or when environment.test is set, a framework interceptor is used. With
 * jta, a Spring TransactionInterceptor is taken from an application context built from the
 * server's JTA XML plus an overriding resource. The interceptor applies to non-synthetic methods
 * of classes annotated with TransactionalContext or Spring's Transactional. Any other manager
 * value binds neither a strategy nor an interceptor.
 */
package com.valsatra.framework.transaction;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.valsatra.framework.base.BaseDao;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.ioc.guice.BindType;
import com.valsatra.framework.ioc.guice.annotation.AutoBind;
import com.valsatra.framework.orm.PersistenceStrategy;
import com.valsatra.framework.orm.hibernate.HibernateDao;
import com.valsatra.framework.orm.mybatis.MybatisDao;
import com.valsatra.framework.orm.mybatis.PersistenceStrategyJDBC;
import com.valsatra.framework.orm.mybatis.PersistenceStrategyJTA;
import com.valsatra.framework.transaction.jdbc.TransactionalMethodInterceptor;
import com.valsatra.framework.transaction.jta.JTAContextParseException;
import com.valsatra.framework.transaction.jta.JTATransactionContextHelper;
import com.valsatra.framework.transaction.jta.ResourceApplicationContext;
import com.valsatra.framework.utils.env.EnvironmentUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * 事务配置模块
 */
@AutoBind(bindClass = TransactionModule.class, type = BindType.MODULE)
public class TransactionModule extends AbstractModule {

	/**
	 * 日志记录器
	 */
	private static final Log log = LogFactory.getLog(TransactionModule.class);

	/**
	 * 初始化模块配置
	 */
	@Override
	protected void configure() {
		this.bind(BaseDao.class).annotatedWith(Names.named("mybatisDao")).to(MybatisDao.class);
		this.bind(BaseDao.class).annotatedWith(Names.named("hibernateDao")).to(HibernateDao.class);
		String transactionManager = EnvironmentUtil.getTransactionManager();

		// The test flag takes precedence, so tests use local JDBC transactions even when jta is
		// configured.
		if ("jdbc".equalsIgnoreCase(transactionManager) || ApplicationConfigure.getBooleanProperty("environment.test", false)) {
			this.bind(PersistenceStrategy.class).annotatedWith(Names.named("mybatis")).to(PersistenceStrategyJDBC.class);
			TransactionalMethodInterceptor mi = new TransactionalMethodInterceptor();
			// The interceptor is created with new rather than by Guice, so its members are
			// injected only through this request when the injector is built.
			binder().requestInjection(mi);
			// The first matcher selects classes by annotation, and the second excludes their
			// synthetic methods.
			this.bindInterceptor(Matchers.annotatedWith(TransactionalContext.class),
					new NotSyntheticMethodMatcher(), mi);
			this.bindInterceptor(Matchers.annotatedWith(Transactional.class), new NotSyntheticMethodMatcher(),
					mi);
		} else if ("jta".equalsIgnoreCase(transactionManager)) {
			this.bind(PersistenceStrategy.class).annotatedWith(Names.named("mybatis")).to(PersistenceStrategyJTA.class);
			ApplicationContext ac = new ResourceApplicationContext(getASOrientedJTAContext());
			TransactionInterceptor mi = ac.getBean("transactionInterceptor",
					TransactionInterceptor.class);
			// The cast requires the context to configure the interceptor with a
			// JtaTransactionManager; any other type fails with ClassCastException.
			JtaTransactionManager tm = (JtaTransactionManager) mi.getTransactionManager();
			// Applies to transactions that set no timeout of their own.
			tm.setDefaultTimeout(60000);
			binder().requestInjection(mi);
			this.bindInterceptor(Matchers.annotatedWith(TransactionalContext.class),
					new NotSyntheticMethodMatcher(), mi);
			this.bindInterceptor(Matchers.annotatedWith(Transactional.class), new NotSyntheticMethodMatcher(),
					mi);
		}

	}

	/**
	 * 获取应用服务器的JTA配置
	 * 
	 * @return 应用服务器的JTA配置Resource数组
	 */
	private Resource[] getASOrientedJTAContext() {
		log.info("current Application Server is " + EnvironmentUtil.getApplicationServerId()
				+ ",using Server's JTA Setting.");
		// In every branch, the helper's resource is placed after the server-specific XML.
		Resource overwrite = JTATransactionContextHelper.getJTATransactionContext();
		// Checks run in order and the first match wins; an unrecognized server falls back to the
		// generic file.
		if (EnvironmentUtil.isWebLogic()) {
			return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-weblogic.xml"), overwrite };
		} else if (EnvironmentUtil.isWebSphere()) {
			return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-websphere.xml"), overwrite };
		} else if (EnvironmentUtil.isOC4J()) {
			return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-oc4j.xml"), overwrite };
		} else if (EnvironmentUtil.isTomcat()) {
			return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-tomcat.xml"), overwrite };
		} else if (EnvironmentUtil.isJetty()) {
			return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-jetty.xml"), overwrite };
		}
		return new Resource[] { get("com/valsatra/framework/transaction/jta-transaction-as-other.xml"), overwrite };
	}

	/**
	 * 读取资源文件
	 * 
	 * @param pattern 文件路径
	 * @return 资源文件
	 */
	private Resource get(String pattern) {
		try {
			return Resources.getResource(pattern);
		} catch (IOException e) {
			// Because get declares no checked exception, JTAContextParseException is unchecked, so
			// a failed lookup aborts module configuration.
			throw new JTAContextParseException(e);
		}
	}
}
