/*
 * Contract for a service backend: bootstrap prepares it, and getService returns the implementation
 * registered for a type.
 */
package com.valsatra.framework.ioc;

import org.springframework.beans.factory.access.BootstrapException;

public interface ServiceProvider {

    /**
     * Initialize the service provider
     * @throws BootstrapException 
     */
    public void bootstrap() throws BootstrapException;
    public <T> T getService(Class<T> clazz);

}
