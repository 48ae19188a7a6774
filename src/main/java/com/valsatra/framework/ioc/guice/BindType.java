package com.valsatra.framework.ioc.guice;

/**
 * <p>
 * Function: the type of module element <br/>
 * 1.module bind type <br/>
 * 2.class bind type <br/>
 * </p>
 * @type com.valsatra.framework.ioc.guice.BindType
 */
public enum BindType {
    /**
     * MODULE is a module bind and IMPLMENT a class bind.
     */
    MODULE,
    IMPLMENT;
}
