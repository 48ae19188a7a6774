package com.valsatra.framework.config.runtime;

/**
 * @description Property Default Value Provider
 * 
 */
public interface PropertyDefaultValueProvider {

    /**
     * @return the default value
     */
    String getDefaultValue();
}
