/*
 * One interface-to-implementation binding read from configuration, with optional per-database
 * overrides. The default implementation class is used unless the lower-cased database id has its
 * own entry in dbmsImplement. isBinderValidate and isImplementOnly let the module decide whether
 * and how to bind it. Two binds are equal when both are ClassBind and they share the interface
 * class name, whatever their implementations.
 */
package com.valsatra.framework.ioc.guice;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Function:Class bind # path：com/valsatra/framework/ioc/guice<br>
 * </p>
 */
public final class ClassBind implements Bind {
    /**Interface class name**/
    private String interfaceClass;
    /**Implement class name**/
    private String implementsClass;

    /**
     * Defaults to true; a false value makes the module bind with no scope, so each injection gets
     * a new instance.
     */
    private boolean singleton = true;

    /**
     * key:dbid<br>
     * value:implement class name<br>
     */
    private Map<String, String> dbmsImplement = new HashMap<String, String>();

    /**
     * ClassBind, singleton by default<br>
     */
    protected ClassBind(String interfaceClass, String implementsClass) {
        this(interfaceClass, implementsClass, true);
    }

    /**
     * ClassBind<br>
     * 
     * @param singleton
     */
    public ClassBind(String interfaceClass, String implementsClass, boolean singleton) {
        this.interfaceClass = interfaceClass;
        this.implementsClass = implementsClass;
        this.singleton = singleton;
    }

    /**
     * 
     * @see com.valsatra.framework.ioc.guice.Bind#addDBMSImplement(java.lang.String, java.lang.String)
     */
    @Override
    public void addDBMSImplement(String dbms, String implementClass) {
        // Stores the key as given, while lookups lower-case the database id, so keys must be lower
        // case to match, as ModuleHelper supplies them.
        dbmsImplement.put(dbms, implementClass);
    }

    /**
     * 
     * @see com.valsatra.framework.ioc.guice.Bind#setDefaultBindClass(java.lang.String)
     */
    @Override
    public void setDefaultBindClass(String defaultBindClass) {
        // Replaces only the fallback implementation; per-database entries stay as they are.
        this.implementsClass = defaultBindClass;
    }

    /**
     * @param obj
     * @return
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ClassBind other = (ClassBind)obj;
        // Only the interface name is compared, so ModuleHelper treats an automatic ClassBind for
        // an interface already bound in XML as a duplicate.
        if (interfaceClass == null) {
            if (other.interfaceClass != null)
                return false;
        } else if (!interfaceClass.equals(other.interfaceClass))
            return false;
        return true;
    }

    /**
     * 
     * @see com.valsatra.framework.ioc.guice.Bind#getImplementClassByDBMS(java.lang.String)
     */
    @Override
    public String getImplementClassByDBMS(String dbid) {
        // Example: with oracle mapped to a.OraImpl and a default of b.Impl, ORACLE returns
        // a.OraImpl and H2 returns b.Impl; a null id throws NullPointerException here.
        String db = dbid.toLowerCase();
        if (!dbmsImplement.containsKey(db))
            return implementsClass;
        return dbmsImplement.get(db);
    }

    /**
     * @return the interfaceClass
     */
    protected String getInterfaceClass() {
        return interfaceClass;
    }

    /**
     * @return whether an implement class exists for the database<br>
     */
    protected boolean isBinderValidate(String db) {
        // Checks the class actually chosen for this database, so a per-database entry with no
        // class makes the bind invalid even when a default exists.
        String clazz = getImplementClassByDBMS(db);
        return StringUtils.isNotBlank(clazz);
    }

    /**
     * implement class only<br>
     * the rule is Interface == null and Implement not null<br>
     * @return
     */
    protected boolean isImplementOnly() {
        // Looks only at the default implementation, not at per-database overrides; such a bind is
        // registered as the class itself.
        if (StringUtils.isBlank(interfaceClass) && StringUtils.isNotBlank(implementsClass))
            return true;
        return false;
    }

    /**
     * @return the singleton
     */
    public boolean isSingleton() {
        return singleton;
    }

    /**
     * @param singleton the singleton to set
     */
    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ClassBind [interfaceClass=");
        builder.append(interfaceClass);
        builder.append(", implementsClass=");
        builder.append(implementsClass);
        builder.append("],dbmsImplement=");
        builder.append(dbmsImplement);
        return builder.toString();
    }

}
