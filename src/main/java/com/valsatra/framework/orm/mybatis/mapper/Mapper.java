/*
 * Pairs a mapper XML classpath location with the name attribute of the configure file that listed
 * it. MapperXMLConfigureHelper keys these by src and reports pluginName when a src is listed
 * twice.
 */
package com.valsatra.framework.orm.mybatis.mapper;

/**
 * mybatis mapper定义
 * 
 * 
 */
public class Mapper {

	/**
	 * 来源模块名称
	 */
	private String pluginName;

	/**
	 * Mapper配置文件
	 */
	private String src;

	public Mapper(String name, String src) {
		this.pluginName = name;
		this.src = src;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getSrc() {
		return src;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
