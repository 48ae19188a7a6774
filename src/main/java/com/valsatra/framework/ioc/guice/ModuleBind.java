package com.valsatra.framework.ioc.guice;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Function:Module bind, identified by the module class name it was built with<br>
 * </p>
 */
public final class ModuleBind implements Bind {
    /**Module class name, the identity of this bind**/
    private final String moduleClass;

    /**Module class used when no database-specific one is set**/
    private String defaultBindClass;

    /**
     * key:dbid<br>
     * value:module class name<br>
     */
    private Map<String, String> dbmsImplement = new HashMap<String, String>();

    public ModuleBind(String moduleClass) {
        this.moduleClass = moduleClass;
        this.defaultBindClass = moduleClass;
    }

    @Override
    public void setDefaultBindClass(String defaultBindClass) {
        this.defaultBindClass = defaultBindClass;
    }

    @Override
    public void addDBMSImplement(String dbms, String implementClass) {
        dbmsImplement.put(dbms, implementClass);
    }

    @Override
    public String getImplementClassByDBMS(String dbid) {
        String db = dbid.toLowerCase();
        if (!dbmsImplement.containsKey(db))
            return defaultBindClass;
        return dbmsImplement.get(db);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ModuleBind))
            return false;
        return moduleClass.equals(((ModuleBind)obj).moduleClass);
    }

    @Override
    public int hashCode() {
        return moduleClass.hashCode();
    }

    @Override
    public String toString() {
        return "ModuleBind [moduleClass=" + moduleClass + ", defaultBindClass=" + defaultBindClass + "],dbmsImplement=" + dbmsImplement;
    }
}
