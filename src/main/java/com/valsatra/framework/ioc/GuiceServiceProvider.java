/*
 * Builds one Guice injector in the constructor and serves every lookup from it. Module class names
 * come from the list property guice.backend.module. A MyBatis module loaded from
 * plugin/mybatis/mybatis-config.xml always goes first, followed by each named class created
 * through its no-argument constructor. application.devMode picks the DEVELOPMENT or PRODUCTION
 * stage. bootstrap does nothing, so the provider is ready as soon as it is constructed.
 */
package com.valsatra.framework.ioc;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.valsatra.framework.config.ApplicationConfigure;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mybatis.guice.XMLMyBatisModule;
import org.springframework.beans.factory.access.BootstrapException;

public class GuiceServiceProvider implements ServiceProvider {
    private static Log log = LogFactory.getLog(GuiceServiceProvider.class);
    protected final Injector injector;

    public GuiceServiceProvider() {
        List<String> moduleClasses = ApplicationConfigure.getListProperty("guice.backend.module");
        log.debug("moduleClassname:" + moduleClasses);
        // A missing property throws before the try block, so this NullPointerException is not
        // wrapped.
        if (moduleClasses == null)
            throw new NullPointerException("unable to lookup default guice module via property 'guice.backend.module'");
        try {
            List<Module> modules = new ArrayList<Module>(moduleClasses.size());
            modules.add(new XMLMyBatisModule() {
                @Override
                protected void initialize() {
                    setClassPathResource("plugin/mybatis/mybatis-config.xml");
                }
            });
   
            for (String moduleClass : moduleClasses) {
                log.debug("new instance " + moduleClass);
                modules.add((Module)Class.forName(moduleClass).newInstance());
            }
            
            if (ApplicationConfigure.getBooleanProperty("application.devMode", false))
                injector = Guice.createInjector(Stage.DEVELOPMENT, modules);
            else
                injector = Guice.createInjector(Stage.PRODUCTION, modules);
        } catch (Throwable e) {
            // Any failure, including a class that cannot be found or is not a Module, surfaces as
            // one RuntimeException naming the whole list.
            throw new RuntimeException("Error instantiating backend module " + moduleClasses, e);
        }
    }

    @Override
    public void bootstrap() throws BootstrapException {
    }
    
    @Override
    public <T> T getService(Class<T> clazz) {
        return injector.getInstance(clazz);
    }

}
