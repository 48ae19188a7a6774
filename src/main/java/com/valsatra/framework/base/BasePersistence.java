/*
 * Empty generic interface whose type parameter must extend BaseData.
 */
package com.valsatra.framework.base;

public interface BasePersistence<T extends BaseData> {



}
