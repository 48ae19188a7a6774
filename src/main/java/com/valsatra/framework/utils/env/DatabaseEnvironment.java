package com.valsatra.framework.utils.env;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;

/**
 * Lazily probed database settings, shared process-wide. Every getter probes on first use.
 */
public class DatabaseEnvironment {

	private String databaseId;

	private String transactionManager;

	private boolean probed = false;

	private DataSource dataSource;

	private String jndiDataSource;

	private static DatabaseEnvironment me = new DatabaseEnvironment();

	public static DatabaseEnvironment getInstance() {
		return me;
	}

	protected String getDatabaseServerId() {
		if (!probed) {
			this.probe();
		}
		return databaseId;
	}

	protected String getTransactionManager() {
		if (!probed) {
			this.probe();
		}
		return transactionManager;
	}

	protected DataSource getDataSource() {
		if (!probed) {
			this.probe();
		}
		return dataSource;
	}

	/**
	 * probed is set only after all four fields are assigned. When the prober found no environment,
	 * the data source stays null like the other fields, and the probe is not repeated.
	 */
	public void probe() {
		if (!probed) {
			MyBatisEnvironmentProber prober = new MyBatisEnvironmentProber();
			this.databaseId = prober.getDatabaseServerId();
			this.transactionManager = prober.getTransactionManager();
			Environment environment = prober.getConfiguration().getEnvironment();
			this.dataSource = environment == null ? null : environment.getDataSource();
			this.jndiDataSource = prober.getJndiDataSource();
			this.probed = true;
			prober = null;
		}
	}

	public String getJndiDataSource() {
		if (!probed) {
			this.probe();
		}
		return jndiDataSource;
	}

}
