/*
 * Configures resources for the CXF module: publishes JAX-RS classes from the XML files and from
 * annotation scanning, then registers the JAXB and JSON providers for reading and writing message
 * bodies.
 */
package com.valsatra.framework.ws;

import com.valsatra.framework.ioc.guice.annotation.AutoBind;

import org.apache.cxf.jaxrs.provider.JAXBElementProvider;
import org.apache.cxf.jaxrs.provider.json.JSONProvider;

@AutoBind(bindClass = WsCXFModule.class)
public class WsCXFModule extends CXFModule {


    @Override
    protected void configureResources() {
        WebServicePublish.publishJaxrs(this);
        writeAndReadBody(JAXBElementProvider.class);
        writeAndReadBody(JSONProvider.class);
    }
}
