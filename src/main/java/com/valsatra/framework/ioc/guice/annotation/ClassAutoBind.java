package com.valsatra.framework.ioc.guice.annotation;

/**
 * 自动计算绑定类
 *
 */
public interface ClassAutoBind {

}
