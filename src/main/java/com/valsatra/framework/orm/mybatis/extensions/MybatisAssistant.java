/*
 * Holds the first non-null MyBatis Configuration handed to setConfiguration and exposes it
 * statically; getConfiguration returns null until that happens.
 */
package com.valsatra.framework.orm.mybatis.extensions;

import org.apache.ibatis.session.Configuration;

/**
 * Mybatis辅助器
 * 
 * 
 */
public final class MybatisAssistant {
	private Configuration configuration;

	private static final MybatisAssistant me = new MybatisAssistant();

	protected static MybatisAssistant getAssistant() {
		return me;
	}
	
	/**
	 * 获取在解析范围内的Mybatis全局配置信息
	 * 
	 * @return Mybatis全局配置信息
	 */
	public static Configuration getConfiguration() {
		return getAssistant().get();
	}

	/**
	 * 获取在解析范围内的Mybatis全局配置信息
	 * 
	 * @return Mybatis全局配置信息
	 */
	private Configuration get() {
		return this.configuration;
	}

	protected void setConfiguration(Configuration configuration) {
		// Write-once guard: later calls are ignored, so the configuration recorded after the first
		// parse stays for the life of the class.
		if (this.configuration == null) {
			this.configuration = configuration;
		}
	}
}
