package com.valsatra.framework.ioc.guice.annotation;

import com.valsatra.framework.ioc.guice.BindDatabase;
import com.valsatra.framework.ioc.guice.BindType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 只有被AutoBind的类才会被自动扫描绑定
 * 			
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AutoBind {

	/**
	 * 绑定的类型,默认为接口
	 */
	Class<?> bindClass() default ClassAutoBind.class;

	/**
	 * 绑定类型(实现类或Module类),默认为实现类
	 */
	BindType type() default BindType.IMPLMENT;

	/**
	 * 是否是单例绑定(仅对实现类绑定有效)
	 */
	boolean singleton() default true;
	
	/**
	 * 适用的数据库平台类型(仅限数据库操作时使用,使用该参数不会产生新的绑定,如需绑定新类建立 service 再来实现)
	 */
	BindDatabase database() default BindDatabase.ANY;
}
