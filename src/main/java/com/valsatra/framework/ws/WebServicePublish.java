/*
 * Registers JAX-RS resource classes with a CXFModule from two sources in order: first the
 * jaxrs.xml files under plugin/webservice on the classpath, then the classes found by scanning for
 * the Path annotation. Each XML file lists rs elements whose resource attribute names a class.
 * Each class that loads is passed to cxf.publish.
 */
package com.valsatra.framework.ws;

import com.valsatra.framework.ioc.guice.BinderMapEntityResolver;
import com.valsatra.framework.utils.ClassUtils;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;

public class WebServicePublish {
    private final static Log LOG = LogFactory.getLog(WebServicePublish.class);
    /**
     * The Spring "classpath*:" prefix matches this file in every classpath root, so several
     * plugins can each supply one.
     */
    private static final String JAXRS_PATTERN = "classpath*:plugin/webservice/jaxrs.xml";
    private static final String RESOURCE = "resource";

    public static void publishJaxrs(CXFModule cxf) {
        publishJaxrsByXML(cxf);
        publishJaxrsByAnnotation(cxf);
    }

    public static void publishJaxrsByXML(CXFModule cxf) {
        try {
            Resource[] resources = Resources.getResources(JAXRS_PATTERN);
            if (resources == null || resources.length == 0)
                return;
            for (Resource resource : resources) {
                if (resource != null && resource.exists()) {
                    publishJaxrs(cxf, resource.getInputStream());
                }
            }
        } catch (Exception ex) {
            // An exception from one file stops the loop, so the remaining files are skipped and
            // the error is only logged.
            LOG.warn("publish jaxrs exists error:", ex);
        }
    }

    private static void publishJaxrsByAnnotation(CXFModule cxf) {
        Set<Class<?>> jaxrs = JaxrsAnnotationHelper.getJaxrsWebService();
        if(jaxrs==null || jaxrs.isEmpty()){
            return;
        }
        for (Class<?> resource : jaxrs) {
            LOG.info(String.format("publishing jaxrs %s", resource.getName()));
            cxf.publish(resource);
        }
    }

    private static void publishJaxrs(CXFModule cxf, InputStream instream) throws Exception {
        if (instream == null) {
            throw new IOException("Jaxrs InputStream is null(" + JAXRS_PATTERN + " not found)!");
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            // Entity and DTD lookups during parsing go through BinderMapEntityResolver.
            builder.setEntityResolver(new BinderMapEntityResolver());
            Document doc = builder.build(instream);
            Element root = doc.getRootElement();
            List<Element> jaxrs = root.getChildren();
            for (Element rs : jaxrs) {
                String res = rs.getAttributeValue(RESOURCE);
                // Only children named rs, ignoring case, that have a non-blank resource are used;
                // e.g. <RS resource="a.B"/> publishes a.B, while <rs/> is skipped.
                if (StringUtils.isBlank(res) || !StringUtils.equalsIgnoreCase(rs.getName(), "rs")) {
                    continue;
                }
                try {
                    cxf.publish(ClassUtils.getClass(res));
                } catch (Exception ex) {
                    // A class that fails to load or publish is logged and the loop continues with
                    // the next entry.
                    LOG.warn(String.format("rs's resouce %s not found.", res));
                }
            }
        } finally {
            try {
                // The stream is closed on every path, and errors from close are ignored.
                instream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
