/*
 * Finds every class carrying the JAX-RS Path annotation by running a Reflections scan with the
 * configuration from the inherited getConfiguration, and returns the matching types.
 */
package com.valsatra.framework.ws;

import com.valsatra.framework.utils.AnnotationScanHelper;

import java.util.Set;

import javax.ws.rs.Path;

import org.reflections.Reflections;

public class JaxrsAnnotationHelper extends AnnotationScanHelper {

    public static Set<Class<?>> getJaxrsWebService(){
        Reflections reflections = new Reflections(getConfiguration());

        return reflections.getTypesAnnotatedWith(Path.class);
    }
}
