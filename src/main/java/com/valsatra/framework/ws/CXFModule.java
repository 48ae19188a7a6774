package com.valsatra.framework.ws;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.SingletonResourceProvider;

/**
 * Collects JAX-RS resource classes and body providers, and binds a JAXRSServerFactoryBean whose
 * resource and provider instances come from the injector.
 */
public abstract class CXFModule extends AbstractModule {

    private final Set<Class<?>> resources = new LinkedHashSet<Class<?>>();

    private final Set<Class<?>> providers = new LinkedHashSet<Class<?>>();

    protected abstract void configureResources();

    @Override
    protected void configure() {
        configureResources();
        bind(JAXRSServerFactoryBean.class).toProvider(new ServerFactoryProvider()).in(Singleton.class);
    }

    /**
     * Publishes a resource class; the same class published twice is one resource.
     */
    public void publish(Class<?> resource) {
        resources.add(resource);
    }

    /**
     * Registers a provider that reads and writes message bodies.
     */
    protected void writeAndReadBody(Class<?> provider) {
        providers.add(provider);
    }

    private class ServerFactoryProvider implements Provider<JAXRSServerFactoryBean> {
        @Inject
        private Injector injector;

        @Override
        public JAXRSServerFactoryBean get() {
            JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
            factory.setResourceClasses(new ArrayList<Class<?>>(resources));
            for (Class<?> resource : resources) {
                factory.setResourceProvider(resource, new SingletonResourceProvider(injector.getInstance(resource)));
            }
            List<Object> instances = new ArrayList<Object>();
            for (Class<?> provider : providers) {
                instances.add(injector.getInstance(provider));
            }
            factory.setProviders(instances);
            return factory;
        }
    }
}
