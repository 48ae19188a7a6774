/*
 * Lets the parser of the guice-module XML files read their DTD from the classpath instead of
 * fetching it by its identifier. The known public id and system id both map to the same bundled
 * DTD, and every id is compared in upper case, so matching ignores case. resolveEntity tries the
 * public id first and then the system id. It returns null when neither maps to a readable
 * resource, which tells SAX to fall back to its default resolution.
 */
package com.valsatra.framework.ioc.guice;

import com.valsatra.framework.utils.ExceptionUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Function:BinderMapEntityResolver<br>
 * </p>
 */
public final class BinderMapEntityResolver implements EntityResolver {
    
    private static final Map<String, String> doctypeMap = new HashMap<String, String>();
    private static final String BINDER_DTD = "com/valsatra/framework/ioc/guice/guice-module.dtd";
    private static final String BINDER_PUBLIC = "-//BJSASC AVSEP//BINDER//EN".toUpperCase(Locale.ENGLISH);
    private static final String BINDER_SYSTEM = "http://avsep.bjsasc.com/dtds/guice-module.dtd".toUpperCase(Locale.ENGLISH);

    static {
        doctypeMap.put(BINDER_PUBLIC, BINDER_DTD);
        doctypeMap.put(BINDER_SYSTEM, BINDER_DTD);
    }

    /**
     * A null path or a resource that cannot be opened gives null, so resolveEntity can move on to
     * the next id.
     */
    private InputSource getInputSource(String path) {
        if (path != null) {
            try {
                return new InputSource(Resources.getResourceAsStream(path));
            } catch (IOException e) {
                // ignore, null is ok
            }
        }
        return null;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        if (publicId != null)
            publicId = publicId.toUpperCase(Locale.ENGLISH);
        if (systemId != null)
            systemId = systemId.toUpperCase(Locale.ENGLISH);

        InputSource source = null;
        try {
            String path = doctypeMap.get(publicId);
            source = getInputSource(path);
            if (source == null) {
                path = doctypeMap.get(systemId);
                source = getInputSource(path);
            }
        } catch (Exception e) {
            throw new SAXException(ExceptionUtil.getErrorMessage(e));
        }
        return source;
    }
}
