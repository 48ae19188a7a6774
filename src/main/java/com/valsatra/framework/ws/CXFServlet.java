package com.valsatra.framework.ws;

import com.valsatra.framework.ioc.ServiceContext;

import javax.servlet.ServletConfig;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * Serves the JAX-RS resources that CXFModule published: when the container starts it, it creates
 * the server on this servlet's bus. ApplicationContextLoaderListener must have bootstrapped
 * ServiceContext before.
 */
public class CXFServlet extends CXFNonSpringServlet {

    private static final long serialVersionUID = 3521960184426743012L;

    @Override
    protected void loadBus(ServletConfig servletConfig) {
        super.loadBus(servletConfig);
        JAXRSServerFactoryBean factory = ServiceContext.get(JAXRSServerFactoryBean.class);
        factory.setBus(getBus());
        factory.setAddress("/");
        factory.create();
    }
}
