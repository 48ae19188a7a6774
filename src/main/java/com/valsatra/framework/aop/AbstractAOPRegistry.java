/*
 * Reads "aop" configuration elements from an extension point and turns each valid one into a
 * ServiceAOP entry, which the subclass can enrich through registryServiceSetting before it is
 * added to the list that getAOPs returns. At call time, getAOPSetting finds the setting for an
 * intercepted method in a map whose keys come from getKey. Proxy class names are unwrapped first,
 * so a key built from the declared class also matches its Guice, CGLIB or javassist subclass.
 * Subclasses supply the extension point id and must call registryAOP before the list is read.
 */
package com.valsatra.framework.aop;

import com.valsatra.framework.utils.EncryptUtil;
import com.valsatra.framework.utils.extensions.ConfigurationElement;
import com.valsatra.framework.utils.extensions.ExtensionPointUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAOPRegistry {

	private static final Log LOG = LogFactory.getLog(AbstractAOPRegistry.class);

	/**
	 * Joins the type names with commas: each name gets a leading comma and deleteCharAt(0) drops
	 * the first one, so {String, int} gives "java.lang.String,int". An empty array would fail on
	 * deleteCharAt, which is why getKey uses "N/A" instead.
	 */
	private static String getParameterTypeKey(Class<?>[] parameterTypes) {
		StringBuffer parameterTypeKey = new StringBuffer("");
		for (Class<?> parameterType : parameterTypes) {
			parameterTypeKey.append(",").append(parameterType.getName());
		}
		return parameterTypeKey.deleteCharAt(0).toString();
	}

	/**
	 * Cuts the name at the first generated-proxy marker found, so
	 * "com.x.FooService$$EnhancerByGuice$$1a2b" becomes "com.x.FooService". Other names pass
	 * through unchanged.
	 */
	private static String getProxyClassName(Class<?> serviceClass) {
		String serviceKey = serviceClass.getName();
		if (serviceKey.indexOf("$$EnhancerByGuice$$") > -1) {
			serviceKey = serviceKey.substring(0, serviceKey.indexOf("$$EnhancerByGuice$$"));
		} else if (serviceKey.indexOf("$$EnhancerByCGLIB$$") > -1) {
			serviceKey = serviceKey.substring(0, serviceKey.indexOf("$$EnhancerByCGLIB$$"));
		} else if (serviceKey.indexOf("$$_javassist") > -1) {
			serviceKey = serviceKey.substring(0, serviceKey.indexOf("$$_javassist"));
		}
		return serviceKey;
	}

	/**
	 * Returns null both for a null name and for a class that cannot be loaded, and only logs a
	 * warning in the second case, so callers treat null as "unresolvable". Primitive keywords and
	 * "string" go through SimpleClassUtil, because Class.forName does not load primitive names.
	 */
	protected static Class<?> getClassByName(String className) {
		try {
			if (className == null) {
				return null;
			} else if (SimpleClassUtil.isSimpleClass(className)) {
				return SimpleClassUtil.get(className);
			} else {
				return Class.forName(className);
			}
		} catch (ClassNotFoundException e) {
			String message = String.format("ClassNotFoundException[%s]", className);
			LOG.warn(message);
			return null;
		}
	}

	/**
	 * For FooService, "save" and no types, the text passed to EncryptUtil is
	 * "com.x.FooService.save.N/A". With {String, int} it is
	 * "com.x.FooService.save.java.lang.String,int". Lookups and registrations must build keys this
	 * same way to meet.
	 */
	protected static String getKey(Class<?> serviceClass, String methodName, Class<?>[] parameterTypes) {
		String serviceKey = getProxyClassName(serviceClass);
		String parameterTypeKey = ((parameterTypes == null) || (parameterTypes.length == 0)) ? "N/A"
				: getParameterTypeKey(parameterTypes);
		String key = String.format("%s.%s.%s", serviceKey, methodName, parameterTypeKey);
		return EncryptUtil.encrypt(key, "MD5");
	}

	protected static Class<?> getProxyClass(Class<?> serviceClass) {
		return getClassByName(getProxyClassName(serviceClass));
	}

	/**
	 * getAOPs hands out this same list object, so callers see entries added by later registryAOP
	 * calls.
	 */
	private final List<ServiceAOP> AOP_REGISTRIES = new ArrayList<ServiceAOP>();

	public List<ServiceAOP> getAOPs() {
		return AOP_REGISTRIES;
	}

	/**
	 * Climbs the superclass chain until it reaches a class that declares interfaces, and returns
	 * only that level's own interfaces. A class with no interfaces anywhere ends at Object's empty
	 * array.
	 */
	private synchronized Class[] getInterfaces(Class serviceClass) {
		Class[] interfaces = serviceClass.getInterfaces();
		if (interfaces == null || interfaces.length == 0) {
			Class superClass = serviceClass.getSuperclass();
			if (superClass != null) {
				interfaces = getInterfaces(superClass);
			}
		}
		return interfaces;
	}

	/**
	 * Tries four keys in order and returns the first hit, or null if none matches: class with the
	 * name only, each interface with the name only, class with the exact parameter types, then
	 * each interface with the exact parameter types. A name-only setting therefore wins over a
	 * signature-specific one and covers every overload.
	 */
	protected synchronized <T> T getAOPSetting(MethodInvocation invocation, Map<String, T> setting) {
		Class<?> baseClass = getProxyClass(invocation.getThis().getClass());

		String key;
		key = getKey(baseClass, invocation.getMethod().getName(), null);
		if (setting.containsKey(key)) {
			return setting.get(key);
		}

		Class[] interfaces = getInterfaces(baseClass);
		if (interfaces != null) {
			for (Class interface_ : interfaces) {
				key = getKey(interface_, invocation.getMethod().getName(), null);
				if (setting.containsKey(key)) {
					return setting.get(key);
				}
			}
		}

		key = getKey(baseClass, invocation.getMethod().getName(), invocation.getMethod().getParameterTypes());
		if (setting.containsKey(key)) {
			return setting.get(key);
		}

		if (interfaces != null) {
			for (Class interface_ : interfaces) {
				key = getKey(interface_, invocation.getMethod().getName(), invocation.getMethod().getParameterTypes());
				if (setting.containsKey(key)) {
					return setting.get(key);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Id passed to ExtensionPointUtil when registryAOP looks up the "aop" elements.
	 */
	protected abstract String getExtensionPointId();

	/**
	 * An entry is skipped when its serviceClass does not resolve, when a non-blank returnClass
	 * does not resolve, when methodName is blank, or when any arg class fails to resolve. The list
	 * is never cleared, so calling this twice registers each entry twice.
	 */
	protected void registryAOP() {
		ConfigurationElement[] elements = ExtensionPointUtil.getConfigurationElementsFor(getExtensionPointId(), "aop");
		if (elements == null || elements.length == 0) {
			return;
		}
		for (ConfigurationElement element : elements) {

			String serviceClassName = element.getAttributeValue("serviceClass");

			String methodName = element.getAttributeValue("methodName");

			String returnClassName = element.getAttributeValue("returnClass");

			Class<?> serviceClass = getClassByName(serviceClassName);
			Class<?> returnClass = getClassByName(returnClassName);
			if (serviceClass == null) {
				continue;
			} else if (StringUtils.isNotBlank(returnClassName) && (returnClass == null)) {
				continue;
			}

			ServiceAOP aop = new ServiceAOP();

			aop.setServiceClass(serviceClass);

			aop.setMethodName(methodName);

			// A blank returnClass leaves this null, and MethodCalledMatcher then accepts any
			// return type.
			aop.setReturnType(returnClass);

			if (aop.getServiceClass() == null || StringUtils.isBlank(methodName)) {
				continue;
			}

			ConfigurationElement argsElement = element.getConfigurationElement("args");

			boolean argsValidated = true;
			if (argsElement != null) {
				List<ConfigurationElement> args = argsElement.getConfigurationElements("arg");
				if (args != null && !args.isEmpty()) {
					Class[] parameterTypes = new Class[args.size()];
					for (int i = 0; i < args.size(); i++) {
						// Stops at the first unresolvable arg, and the whole entry is then dropped
						// below with a warning rather than matched with fewer types.
						parameterTypes[i] = getClassByName(args.get(i).getAttributeValue("class"));
						if (parameterTypes[i] == null) {
							argsValidated = false;
							break;
						}
					}
					aop.setParameterTypes(parameterTypes);
				}
			}

			if (!argsValidated) {
				LOG.warn(String.format("aop[service:%s,method:%s] arguments invalidated.", serviceClassName, methodName));
				continue;
			}

			// Runs before the entry is added, so the subclass can attach its settings to the entry
			// before it becomes visible through getAOPs.
			registryServiceSetting(element, aop);

			AOP_REGISTRIES.add(aop);
		}
	}

	protected abstract void registryServiceSetting(ConfigurationElement element, ServiceAOP aop);

}
