/*
 * Maps the primitive keywords and the lowercase word "string" to their Class objects, because
 * Class.forName cannot load primitive type names.
 */
package com.valsatra.framework.aop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleClassUtil {

	private static final Map<String, Class<?>> SIMPLE_CLASSES = new ConcurrentHashMap<String, Class<?>>();

	static {
		SIMPLE_CLASSES.put("boolean", boolean.class);
		SIMPLE_CLASSES.put("byte", byte.class);
		SIMPLE_CLASSES.put("char", char.class);
		SIMPLE_CLASSES.put("short", short.class);
		SIMPLE_CLASSES.put("int", int.class);
		SIMPLE_CLASSES.put("long", long.class);
		SIMPLE_CLASSES.put("float", float.class);
		SIMPLE_CLASSES.put("double", double.class);
		// Only the lowercase "string" is a key; "String" is not found here.
		SIMPLE_CLASSES.put("string", String.class);
	}

	public static Class<?> get(String key) {
		return SIMPLE_CLASSES.get(key);
	}

	public static boolean isSimpleClass(String key) {
		return SIMPLE_CLASSES.containsKey(key);
	}

}
