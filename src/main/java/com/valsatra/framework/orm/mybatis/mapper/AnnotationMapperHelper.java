/*
 * Singleton that finds types annotated with MyBatisMapper through a Reflections scan configured by
 * AnnotationScanHelper. Each getMappers call rescans, and it returns an empty set when nothing is
 * found; XMLConfigBuilderExtensionHelper passes each result to Configuration.addMapper.
 */
package com.valsatra.framework.orm.mybatis.mapper;

import com.valsatra.framework.utils.AnnotationScanHelper;

import java.util.Collections;
import java.util.Set;

import org.reflections.Reflections;

/**
 * Mapper接口类方式解析助手
 * 
 * 
 */
public class AnnotationMapperHelper {
	private static AnnotationMapperHelper me = new AnnotationMapperHelper();

	public static AnnotationMapperHelper getInstance() {
		return me;
	}

	private AnnotationMapperHelper() {
	}

	/**
	 * 扫描带有MyBatisMapper注解的接口类，将其进行配置。
	 * 
	 * @return Mapper接口类型的注解集合
	 */
	@SuppressWarnings("unchecked")
	public Set<Class<?>> getMappers() {
		Reflections reflections = new Reflections(AnnotationScanHelper
				.getConfiguration());
		Set<Class<?>> classes = reflections
				.getTypesAnnotatedWith(MyBatisMapper.class);
		if (classes != null && !classes.isEmpty()) {
			return classes;
		}
		return Collections.emptySet();
	}

}
