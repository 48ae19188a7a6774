/*
 * Looks up a JDBC DataSource in JNDI through the shared JNDIResourceLocator and turns a
 * NamingException into a DataSourceLookupFailureException that names the requested name.
 */
package com.valsatra.framework.utils.jndi;

import javax.naming.NamingException;
import javax.sql.DataSource;

public class DataSourceLocator {
	private static DataSourceLocator ME;

	public static DataSourceLocator newInstance() {
		if (ME == null) {
			ME = new DataSourceLocator();
		}
		return ME;
	}

	private DataSourceLocator() {
	}

	public DataSource getDataSource(String dataSourceName) throws DataSourceLookupFailureException {
		try {
			// A plain name such as jdbc/x is tried under java:comp/env/ first and then as given.
			return JNDIResourceLocator.newInstance().lookup(dataSourceName, DataSource.class);
		} catch (NamingException ex) {
			throw new DataSourceLookupFailureException(
					new StringBuilder("Failed to look up JNDI DataSource with name '").append(dataSourceName)
							.append("'").toString(), ex);
		}
	}

}
