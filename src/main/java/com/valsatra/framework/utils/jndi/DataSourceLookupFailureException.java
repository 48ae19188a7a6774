package com.valsatra.framework.utils.jndi;

import com.valsatra.framework.exception.BaseException;

/**
 * A data source could not be found under its JNDI name.
 */
public class DataSourceLookupFailureException extends BaseException {
	private static final long serialVersionUID = -6327298510883745357L;

	public DataSourceLookupFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
