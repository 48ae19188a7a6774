/*
 * Database kinds that a binding can target, each paired with a name string.
 */
package com.valsatra.framework.ioc.guice;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Function: database kinds a binding can target
 * </p>
 * 
 * @type com.valsatra.framework.ioc.guice.BindDatabase
 */
public enum BindDatabase {
    ANY(""),

    ORACLE("oracle"),

    OSCAR("oscar"),

    H2("h2"),

    MYSQL("mysql"),

    MSSQL("mssql");
    
    private final String value;

    BindDatabase(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Blank or null input gives ANY; otherwise the name is upper-cased and matched, so mysql
     * yields MYSQL and an unknown name makes valueOf throw IllegalArgumentException.
     */
    public static BindDatabase dataBaseFor(String db){
        if(StringUtils.isBlank(db)) return ANY;
        db = db.toUpperCase();
        return BindDatabase.valueOf(db);
    }
}
