package com.valsatra.framework.utils.jndi;

import com.valsatra.framework.utils.Assert;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple JNDI locator. Provides "lookup" methods working with a
 * given JNDI name without the "java:comp/env/" prefix.
 */
public class JNDIResourceLocator {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * JNDI prefix used in a J2EE container.
	 */
	private static final String CONTAINER_PREFIX = "java:comp/env/";

	private static JNDIResourceLocator ME;

	public static JNDIResourceLocator newInstance() {
		if (ME == null) {
			ME = new JNDIResourceLocator();
		}
		return ME;
	}

	private JNDIResourceLocator() {

	}

	/**
	 * Convert the given name into a fully qualified JNDI name, i.e. adding the
	 * "java:comp/env/" prefix if necessary. Return the passed-in name if it
	 * already contains a prefix.
	 * 
	 * @param jndiName
	 *            the JNDI name to check
	 * @return the fully qualified JNDI name
	 */
	private String convertJndiName(String jndiName) {
		// most likely it's a fully qualified JNDI name already...
		if (!jndiName.startsWith(CONTAINER_PREFIX) && jndiName.indexOf(':') == -1) {
			// no prefix and no other scheme specified, add the "java:comp/env/"
			// prefix
			jndiName = new StringBuilder(CONTAINER_PREFIX).append(jndiName).toString();
		}
		return jndiName;
	}

	/**
	 * Actually looks up the object with the specified name in the JNDI context.
	 * 
	 * @param jndiName
	 *            the name of the object to look up
	 * @param requiredType
	 *            the required type of the object
	 * @return the object which is bound to the specified name
	 * @throws NamingException
	 *             if there is no object bound to the specified name
	 */
	private <T> T doLookup(String jndiName, Class<T> requiredType) throws NamingException {
		Object jndiObject = lookup(jndiName);
		if (requiredType != null && !requiredType.isInstance(jndiObject)) {
			throw new TypeMismatchNamingException(jndiName, requiredType,
					jndiObject != null ? jndiObject.getClass() : null);
		}
		return (T) jndiObject;
	}

	private Context getContext() throws NamingException {
		return new InitialContext();
	}

	private Object lookup(String jndiName) throws NamingException {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Looking up JNDI object with name [").append(jndiName).append("]").toString());
		}

		Context ctx = getContext();
		try {
			Object jndiObject = ctx.lookup(jndiName);
			if (jndiObject == null) {
				throw new NameNotFoundException(new StringBuilder("JNDI object with [").append(jndiName)
						.append("] not found: JNDI implementation returned null").toString());
			}
			return jndiObject;
		} finally {
			releaseContext(ctx);
		}
	}

	public <T> T lookup(String jndiName, Class<T> requiredType) throws NamingException {
		Assert.notNull(jndiName, "'jndiName' must not be null");
		String convertedName = convertJndiName(jndiName);
		T jndiObject;
		try {
			jndiObject = doLookup(convertedName, requiredType);
		} catch (NamingException ex) {
			if (!convertedName.equals(jndiName)) {
				// Try fallback to originally specified name...
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("Converted JNDI name [").append(convertedName).append("] not found - trying original name [")
							.append(jndiName).append("]. ").append(ex).toString());
				}
				jndiObject = doLookup(jndiName, requiredType);
			} else {
				// Already had original name with fallback name semantics...
				throw ex;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Located object with JNDI name [").append(convertedName).append("]").toString());
		}
		return jndiObject;

	}

	private void releaseContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException ex) {
				logger.debug("Could not close JNDI InitialContext", ex);
			}
		}
	}

}
