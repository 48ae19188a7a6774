/*
 * Annotated mapper whose single @Select statement the MyBatis tests query by its
 * interface-qualified id.
 */
package com.valsatra.framework.orm.mybatis;

import com.valsatra.framework.orm.mybatis.mapper.MyBatisMapper;

import org.apache.ibatis.annotations.Select;

@MyBatisMapper
public interface MbMapper {
	@Select("SELECT 'annotated'")
	String mbAnnotated();
}
