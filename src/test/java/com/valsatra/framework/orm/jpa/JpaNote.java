package com.valsatra.framework.orm.jpa;

/**
 * Listed as a class of the javax.persistence extension, mapped by its mapping file.
 */
public class JpaNote {
	public Long id;
}
