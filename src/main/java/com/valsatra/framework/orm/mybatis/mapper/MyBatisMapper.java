package com.valsatra.framework.orm.mybatis.mapper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MyBatis Mapper接口类注解声明定义，扫描声明此注解的接口类，实现Mapper接口类直接配置SQL
 * 
 * @see org.apache.ibatis.annotations.Arg
 * @see org.apache.ibatis.annotations.CacheNamespace
 * @see org.apache.ibatis.annotations.CacheNamespaceRef
 * @see org.apache.ibatis.annotations.ConstructorArgs
 * @see org.apache.ibatis.annotations.Delete
 * @see org.apache.ibatis.annotations.DeleteProvider
 * @see org.apache.ibatis.annotations.Insert
 * @see org.apache.ibatis.annotations.InsertProvider
 * @see org.apache.ibatis.annotations.Many
 * @see org.apache.ibatis.annotations.MapKey
 * @see org.apache.ibatis.annotations.One
 * @see org.apache.ibatis.annotations.Options
 * @see org.apache.ibatis.annotations.Result
 * @see org.apache.ibatis.annotations.ResultMap
 * @see org.apache.ibatis.annotations.Results
 * @see org.apache.ibatis.annotations.Select
 * @see org.apache.ibatis.annotations.SelectKey
 * @see org.apache.ibatis.annotations.SelectProvider
 * @see org.apache.ibatis.annotations.TypeDiscriminator
 * @see org.apache.ibatis.annotations.Update
 * @see org.apache.ibatis.annotations.UpdateProvider
 * 
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface MyBatisMapper {
}
