package com.valsatra.framework.ioc;

import com.valsatra.framework.config.ApplicationConfigure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.access.BootstrapException;

/**
 * Static facade over one ServiceProvider. A later bootstrap call replaces the provider already
 * held.
 */
public final class ServiceContext {

    private static final Log log = LogFactory.getLog(ServiceContext.class);
    private static ServiceProvider serviceProvider = null;

    /**
     * Initializes the static ServiceContext facade with
     * the provider class, that must implement 
     * {@link ServiceProvider}, specified in the config property 'service.provider.class' 
     * @throws BootstrapException 
     */
    public static final void bootstrap() throws BootstrapException {

        // The named class is loaded by reflection and needs a public no-arg constructor.
        String providerClassname = ApplicationConfigure.getProperty("service.provider.class");
        log.debug("moduleClassname:" + providerClassname);
        if (providerClassname != null) {
            ServiceProvider defaultProvider;
            try {
                Class providerClass = Class.forName(providerClassname);
                // For a Guice provider, the injector is built here, inside the constructor.
                defaultProvider = (ServiceProvider)providerClass.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Loading and instantiation failures become Spring's BootstrapException, not the
                // framework's own one.
                throw new BootstrapException("Error instantiating default provider: " + providerClassname, ex);
            }
            bootstrap(defaultProvider);
        } else {
            // A missing property gives a NullPointerException rather than a BootstrapException.
            throw new NullPointerException("No provider specified in config property 'service.provider.class'");
        }
    }
    
    /**
     * Initializes the static ServiceContext facade with
     * injectProvider which must implement {@link ServiceProvider}
     * @throws BootstrapException 
     */
    public static final void bootstrap(ServiceProvider provider) throws BootstrapException {
        if (provider == null) {
            throw new NullPointerException("injectProvider is null");
        }
        log.info("Bootstrapping business tier");
        log.info("Service Provider = " + provider.getClass().getName());
        // The provider is stored before its bootstrap() runs. If that call throws,
        // isBootstrapped() still returns true and get() still uses it.
        serviceProvider = provider;
        serviceProvider.bootstrap();
    }

    /**
     * 
     * Finds a service implementation for the given interface.
     */

    public final static <T> T get(Class<T> clazz) {
        // Calling get() before any bootstrap fails fast.
        if (serviceProvider == null)
            throw new IllegalStateException("ServiceContext has not been bootstrapped yet");
        return serviceProvider.getService(clazz);
    }

    /**
     * return true whether the <code>ServiceContext</code> is bootstrapped
     * @return
     */
    public static boolean isBootstrapped(){
        // Becomes true as soon as a provider is stored.
        if(serviceProvider!=null) return true;
        return false;
    }
    
}
