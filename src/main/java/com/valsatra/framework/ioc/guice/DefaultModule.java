/*
 * Guice module that turns the binds collected by ModuleHelper into injector bindings for the
 * current database. For a ModuleBind it creates the module class chosen for that database and
 * installs it. For a ClassBind it binds either the implementation alone or the interface to the
 * implementation, as an eager singleton or with no scope. A bind whose chosen class is blank is
 * skipped with a warning, while any other error stops configuration.
 */
package com.valsatra.framework.ioc.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Scopes;
import com.valsatra.framework.utils.ClassUtils;
import com.valsatra.framework.utils.env.EnvironmentUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultModule extends AbstractModule {
    private static Log LOG = LogFactory.getLog(DefaultModule.class);

    @Override
    protected void configure() {

        final String db = EnvironmentUtil.getDatabaseServerId();

        List<Bind> binds = ModuleHelper.getInstance().getGuiceBinds();

        // With no binds at all the module adds nothing, and only a console warning records it.
        if (binds == null || binds.isEmpty()) {
            System.out.println("WARN:NOT ClassBind Found.");
            return;
        }

        for (Bind bind : binds) {

            try {

                if (bind instanceof ModuleBind) {
                    ModuleBind mb = (ModuleBind)bind;
                    String implementClass = mb.getImplementClassByDBMS(db);

                    // The chosen class needs a public no-argument constructor and must implement
                    // Module.
                    install((Module)Class.forName(implementClass).newInstance());
                } else if (bind instanceof ClassBind) {
                    ClassBind classBind = (ClassBind)bind;

                    if (!classBind.isBinderValidate(db)) {
                        LOG.warn("can't find the binder's implement class.[" + classBind.getInterfaceClass() + "]");
                        continue;
                    }

                    String implementClass = classBind.getImplementClassByDBMS(db);
                    if (classBind.isImplementOnly()) {
                        if (classBind.isSingleton()) {
                            // asEagerSingleton creates the instance when the injector is built, in
                            // either stage, rather than on first request.
                            bind(ClassUtils.getClass(implementClass)).asEagerSingleton();
                        } else {
                            bind(ClassUtils.getClass(implementClass)).in(Scopes.NO_SCOPE);
                        }
                    } else {
                        if (classBind.isSingleton()) {
                            bind(ClassUtils.getClass(classBind.getInterfaceClass())).to(ClassUtils.getClass(implementClass)).asEagerSingleton();
                        } else {
                            bind(ClassUtils.getClass(classBind.getInterfaceClass())).to(ClassUtils.getClass(implementClass)).in(Scopes.NO_SCOPE);
                        }
                    }

                }
            } catch (Exception e) {
                LOG.fatal("DefaultModule configure() ERROR:", e);
                // Rethrowing makes injector creation fail instead of going on with a partial set
                // of bindings.
                throw new RuntimeException(e);
            }

        }
    }
}
