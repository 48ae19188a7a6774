package com.valsatra.framework.ioc.guice;

/**
 * Common contract of class and module binds. DefaultModule uses it to pick an implementation per
 * database id.
 */
public interface Bind {

    public void setDefaultBindClass(String defaultBindClass);

    /**
     * @param dbms
     * @param implementClass
     */
    void addDBMSImplement(String dbms, String implementClass);

    /**
     * @param dbid
     * @return
     */
    String getImplementClassByDBMS(String dbid);
}
