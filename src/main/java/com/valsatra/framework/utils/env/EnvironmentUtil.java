package com.valsatra.framework.utils.env;

import javax.sql.DataSource;

/**
 * 应用服务器和数据库环境工具类.
 */
public class EnvironmentUtil {

	/**
	 * 获取应用服务器标识.
	 * 
	 * @return String
	 */
	public static String getApplicationServerId() {
		// Null before ApplicationServerEnvironmentProber has started.
		return ApplicationServerEnvironment.getInstance().getServerInfo();
	}

	/**
	 * 获取数据库标识.
	 * 
	 * @return String
	 */
	public static String getDatabaseServerId() {
		// Each database method triggers the one-time probe if startup has not done it.
		return DatabaseEnvironment.getInstance().getDatabaseServerId();
	}

	/**
	 * 获取事务管理器标识.
	 * 
	 * @return jdbc or jta
	 */
	public static String getTransactionManager() {
		// "jdbc" only when the configured transaction manager type is jdbc; otherwise "jta".
		return DatabaseEnvironment.getInstance().getTransactionManager();
	}

	/**
	 * 获取JDBC数据源.
	 * 
	 * @return DataSource
	 */
	public static DataSource getDataSource() {
		return DatabaseEnvironment.getInstance().getDataSource();
	}

	/**
	 * 当前应用服务器是否为WebLogic.
	 * 
	 * @return True:是,False:否.
	 */
	public static boolean isWebLogic() {
		// Each server check needs the server environment created with a non-null servlet context.
		return ApplicationServerEnvironment.getInstance().isWebLogic();
	}

	/**
	 * 当前应用服务器是否为WebSphere.
	 * 
	 * @return True:是,False:否.
	 */
	public static boolean isWebSphere() {
		return ApplicationServerEnvironment.getInstance().isWebSphere();
	}

	/**
	 * 当前应用服务器是否为OC4J.
	 * 
	 * @return True:是,False:否.
	 */
	public static boolean isOC4J() {
		return ApplicationServerEnvironment.getInstance().isOC4J();
	}

	/**
	 * 当前应用服务器是否为Jetty.
	 * 
	 * @return True:是,False:否.
	 */
	public static boolean isJetty() {
		return ApplicationServerEnvironment.getInstance().isJetty();
	}

	/**
	 * 当前应用服务器是否为Tomcat.
	 * 
	 * @return True:是,False:否.
	 */
	public static boolean isTomcat() {
		return ApplicationServerEnvironment.getInstance().isTomcat();
	}
	
	/**
	 * 获取JNDI数据源名称.
	 * 
	 * @return String
	 */
	public static String getJndiDatasource() {
		return DatabaseEnvironment.getInstance().getJndiDataSource();
	}

}
