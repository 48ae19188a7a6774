/*
 * Reads the MyBatis configuration file, builds the environment it selects, and opens one
 * connection to learn the database product name. The constructor does all the work:
 * queryDatabaseEnvironment picks the test or normal file, parseConfiguration walks the
 * environments element, and the transactionManager and dataSource handlers record the transaction
 * mode and JNDI name as side effects. Callers read the results afterwards through the getters and
 * getConfiguration. Any failure is logged, and the fields keep whatever was set before it.
 */
package com.valsatra.framework.utils.env;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.ExceptionUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.builder.BaseBuilder;
import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.datasource.DataSourceFactory;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.transaction.TransactionFactory;

public class MyBatisEnvironmentProber extends BaseBuilder {

	private static final Log LOG = LogFactory.getLog(MyBatisEnvironmentProber.class);

	private static final String MYBATIS_CONFIGURATION = "plugin/mybatis/mybatis-config.xml";

	private static final String MYBATIS_MIDDLEWARE_CONFIGURATION = "plugin/mybatis/%s/mybatis-config.xml";

	private static final String MYBATIS_CONFIGURATION_TEST = "plugin/mybatis/mybatis-config-test.xml";

	public static final String INITIAL_CONTEXT = "initial_context";

	public static final String DATA_SOURCE = "data_source";

	private String environment;

	private String databaseId;

	/**
	 * Changes to jdbc only when the selected environment's transaction manager type is jdbc, in
	 * any letter case.
	 */
	private String transactionManager = "jta"; // 默认为应用服务器的JTA事务

	/**
	 * Stays null when the data source properties have no data_source key.
	 */
	private String jndiDataSource;

	protected String getTransactionManager() {
		return this.transactionManager;
	}

	protected MyBatisEnvironmentProber() {
		// BaseBuilder needs a Configuration; the selected environment is stored in it, and
		// DatabaseEnvironment reads the data source back from there.
		super(new Configuration());
		queryDatabaseEnvironment();
	}

	private DataSourceFactory dataSourceElement(XNode context) throws Exception {
		if (context != null) {
			String type = context.getStringAttribute("type");
			Properties props = context.getChildrenAsProperties();
			// The type may be an alias or a class name; resolveClass looks it up through the
			// configuration's type alias registry.
			DataSourceFactory factory = (DataSourceFactory) resolveClass(type).newInstance();
			factory.setProperties(props);
			if (props.containsKey(INITIAL_CONTEXT) && props.containsKey(DATA_SOURCE)) {
				// For example, initial_context "java:comp/env" and data_source "jdbc/app" give
				// "java:comp/env/jdbc/app"; with only data_source, its value is used alone.
				this.jndiDataSource = props.getProperty(INITIAL_CONTEXT) + "/" + props.getProperty(DATA_SOURCE);
			} else if (props.containsKey(DATA_SOURCE)) {
				this.jndiDataSource = props.getProperty(DATA_SOURCE);
			}
			return factory;
		} else
			throw new BuilderException("Environment declaration requires a DataSourceFactory.");
	}

	private void environmentsElement(XNode context) throws Exception {
		if (context != null) {
			// Only a child whose id equals the default attribute is built; if two children share
			// that id, the later one replaces the earlier environment.
			if (environment == null) {
				environment = context.getStringAttribute("default");
			}
			for (XNode child : context.getChildren()) {
				String id = child.getStringAttribute("id");
				if (isSpecifiedEnvironment(id)) {
					TransactionFactory txFactory = transactionManagerElement(child.evalNode("transactionManager"));
					DataSourceFactory dsFactory = dataSourceElement(child.evalNode("dataSource"));
					Environment.Builder environmentBuilder = new Environment.Builder(id).transactionFactory(txFactory)
							.dataSource(dsFactory.getDataSource());
					configuration.setEnvironment(environmentBuilder.build());
				}
			}
		}
	}

	/**
	 * One connection is opened only to read its metadata and is closed in finally, even when the
	 * lookup throws; an error from close is ignored so it cannot replace the result.
	 */
	private String getDatabaseProductName(DataSource dataSource) throws SQLException {
		Connection con = null;
		try {
			con = dataSource.getConnection();
			DatabaseMetaData metaData = con.getMetaData();
			return metaData.getDatabaseProductName();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException ex) {
					// 不做处理
				}
			}
		}
	}

	protected String getDatabaseServerId() {
		return this.databaseId;
	}

	private boolean isSpecifiedEnvironment(String id) {
		// Without a default attribute, the first child fails here, so the whole probe aborts.
		if (environment == null)
			throw new BuilderException("No environment specified.");
		else if (id == null) {
			throw new BuilderException("Environment requires an id attribute.");
		} else if (environment.equals(id)) {
			return true;
		}
		return false;
	}

	private void parseConfiguration(XNode root) {
		try {
			environmentsElement(root.evalNode("environments"));
			// If no child matched, getEnvironment() returns null and this throws
			// NullPointerException, which the generic catch below wraps.
			this.databaseId = getDatabaseProductName(getConfiguration().getEnvironment().getDataSource());
		} catch (SQLException ex) {
			// SQL errors, such as a failed connection, are also printed to standard error before
			// they are wrapped.
			System.err
					.println(String.format(
							"ERROR:在检测数据库环境时出现了异常，导致无法正常初始化系统环境。异常信息：%s", ExceptionUtil.getErrorMessage(ex)));
			throw new BuilderException("Error parsing SQL Mapper Configuration. Cause: " + ex, ex);
		} catch (Exception e) {
			throw new BuilderException("Error parsing SQL Mapper Configuration. Cause: " + e, e);
		}
	}

	/**
	 * 读取配置文件.
	 * 
	 * @throws IOException
	 */
	private void parseMyBatisConfiguration() throws IOException {
		String config = MYBATIS_CONFIGURATION;
		// In a test environment, mybatis-config-test.xml is read instead.
		if (ApplicationConfigure.isTestEnvironment()) {
			config = MYBATIS_CONFIGURATION_TEST;
		}
		// Validation is on, and the MyBatis entity resolver supplies the DTD from the classpath.
		XPathParser parser = new XPathParser(Resources.getResourceAsStream(config), true, null, new XMLMapperEntityResolver());
		parseConfiguration(parser.evalNode("/configuration"));
	}

	/**
	 * 初始化数据库环境.
	 */
	private void queryDatabaseEnvironment() {
		LogUtil.info("正在确定数据库环境，请稍候...");
		// Errors are caught so that construction never fails; databaseId and jndiDataSource may
		// then be null.
		try {
			parseMyBatisConfiguration();
			LogUtil.info(String.format("已经确定当前运行的数据库环境为 "
					+" %s,事务管理采用 %s 方式，系统将根据所在数据库环境进行初始化.", this.databaseId,
					this.transactionManager.toUpperCase()));
		} catch (Exception ex) {
			System.err.println(String.format("WARN:在确定数据库环境时出现异常 "
					+" %s,无法确定数据库版本，系统将以默认方式进行初始化。"
					, ex.getMessage()));
			LOG.fatal("具体错误信息-->", ex);
		}
	}

	private TransactionFactory transactionManagerElement(XNode context) throws Exception {
		if (context != null) {
			String type = context.getStringAttribute("type");
			Properties props = context.getChildrenAsProperties();
			TransactionFactory factory = (TransactionFactory) resolveClass(type).newInstance();
			factory.setProperties(props);
			// Only the type text is compared, so the alias jdbc switches to jdbc, while a fully
			// qualified class name leaves jta.
			if ("jdbc".equalsIgnoreCase(type)) {
				this.transactionManager = "jdbc";
			}
			return factory;
		} else
			throw new BuilderException("Environment declaration requires a TransactionFactory.");
	}

	public String getJndiDataSource() {
		return jndiDataSource;
	}
}
