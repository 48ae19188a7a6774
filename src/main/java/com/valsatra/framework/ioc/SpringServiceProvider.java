/*
 * Service provider whose lookups go straight to the SpringApplicationContext holder through
 * getService. Its constructor reads the list property spring.backend.module, throws
 * NullPointerException when it is absent, and creates an instance of each listed class as a Guice
 * Module by reflection.
 */
package com.valsatra.framework.ioc;

import com.google.inject.Module;
import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.ioc.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.access.BootstrapException;

public class SpringServiceProvider implements ServiceProvider {
    private static Log log = LogFactory.getLog(SpringServiceProvider.class);

    public SpringServiceProvider() {
        List<String> moduleClasses = ApplicationConfigure.getListProperty("spring.backend.module");
        log.debug("moduleClassname:" + moduleClasses);
        if (moduleClasses == null) {
            throw new NullPointerException("unable to lookup default guice module via property 'guice.backend.module'");
        }
        try {
            List<Module> modules = new ArrayList<Module>(moduleClasses.size());
            for (String moduleClass : moduleClasses) {
                log.debug("new instance " + moduleClass);
                // Each class needs a public no-argument constructor and must implement Module; any
                // failure is wrapped in a RuntimeException naming the list.
                modules.add((Module) Class.forName(moduleClass).newInstance());
            }
            if (ApplicationConfigure.getBooleanProperty("application.devMode", false)) {
            } else {
            }
        } catch (Throwable e) {
            throw new RuntimeException("Error instantiating backend module " + moduleClasses, e);
        }
    }

    /**
     * Nothing to prepare here, so bootstrapping through ServiceContext only stores this instance.
     */
    @Override
    public void bootstrap() throws BootstrapException {
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        return SpringApplicationContext.get(clazz);
    }

}
