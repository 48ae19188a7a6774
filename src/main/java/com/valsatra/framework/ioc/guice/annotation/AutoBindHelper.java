/*
 * Turns classes carrying AutoBind into a list of Guice Bind descriptions. getAutoBinds scans for
 * annotated types, asks getGuiceBind for one Bind per class, and merges the results. getGuiceBind
 * chooses between a module binding and a class binding. It uses the annotation's bindClass when
 * one is given, and otherwise the class's own interfaces. Classes that yield null are logged or
 * silently skipped and never reach the result list.
 */
package com.valsatra.framework.ioc.guice.annotation;

import com.google.inject.Module;
import com.valsatra.framework.ioc.guice.Bind;
import com.valsatra.framework.ioc.guice.BindDatabase;
import com.valsatra.framework.ioc.guice.BindType;
import com.valsatra.framework.ioc.guice.ClassBind;
import com.valsatra.framework.ioc.guice.ModuleBind;
import com.valsatra.framework.utils.AnnotationScanHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.reflections.Reflections;

/**
 * AutoBind注解帮助类
 * 
 */
public class AutoBindHelper extends AnnotationScanHelper {

	private static Log LOG = LogFactory.getLog(AutoBindHelper.class);

	/**
	 * 根据注解及类的定义获取Guice绑定类型
	 * @param classBind
	 * @param annotation
	 * @return
	 */
	private static Bind getGuiceBind(Class<?> classBind, AutoBind annotation) {

		// The default bindClass of ClassAutoBind means "work it out". getAllInterfaces also counts
		// interfaces inherited from superclasses and superinterfaces. So a class implementing one
		// interface that extends another sees two entries here, and it is skipped with a warning.
		if (ClassAutoBind.class == annotation.bindClass()) {
			if (annotation.type() == BindType.MODULE || Module.class.isAssignableFrom(classBind)) {
				return new ModuleBind(classBind.getName());
			} else {
				List<Class<?>> interfaces = ClassUtils.getAllInterfaces(classBind);
				if (interfaces != null && !interfaces.isEmpty()) {
					if (interfaces.size() == 1) {
						return new ClassBind(interfaces.get(0).getName(), classBind.getName(), annotation.singleton());
					} else {
						LOG.warn(String.format("can't get the %s interface implements,can't auto bind,please set bindClass attribute in AutoBind.", classBind.getName()));
						return null;
					}
				} else {
					// With no interfaces at all, the interface name is null and only the
					// implementation class is passed on.
					return new ClassBind(null, classBind.getName(), annotation.singleton());
				}
			}
		} else {
			// With an explicit bindClass, the module binding names bindClass rather than the
			// annotated class.
			if (annotation.type() == BindType.MODULE || Module.class.isAssignableFrom(classBind)) {
				return new ModuleBind(annotation.bindClass().getName());
			} else {
				if (annotation.bindClass().isInterface()) {
					if (annotation.bindClass().isAssignableFrom(classBind)) {
						return new ClassBind(annotation.bindClass().getName(), classBind.getName(), annotation.singleton());
					} else {
						LOG.warn(String.format("%s is not implements %s,can't auto bind.", classBind.getName(), annotation.bindClass().getName()));
						return null;
					}
				} else {
					// A concrete bindClass that the class does not extend is dropped without any
					// log line, unlike the interface case above.
					if (!annotation.bindClass().isAssignableFrom(classBind)) {
						return null;
					} else {
						// When bindClass is the annotated class itself, the interface name is
						// null, the same as the no-interface case.
						return new ClassBind(annotation.bindClass() == classBind ? null : annotation.bindClass().getName(), classBind.getName(), annotation.singleton());
					}
				}
			}
		}
	}

	/**
	 * Returns an immutable empty list when nothing is annotated, and a new mutable list otherwise.
	 */
	public static List<Bind> getAutoBinds() {
		// 获取被AutoBind注解的类
		Reflections reflections = new Reflections(getConfiguration());
		Set<Class<?>> classes = reflections.getTypesAnnotatedWith(AutoBind.class);

		if (classes == null || classes.isEmpty()) {
			return Collections.emptyList();
		}
		List<Bind> binds = new ArrayList<Bind>();

		for (Iterator<Class<?>> cls = classes.iterator(); cls.hasNext();) {
			Class<?> classBind = cls.next();
			AutoBind annotation = classBind.getAnnotation(AutoBind.class);
			
			// 获取Guice绑定类型
			Bind binder = getGuiceBind(classBind, annotation);
			if (binder == null) {
				continue;
			}
			
			BindDatabase db = annotation.database();
			
			LOG.info(String.format("Bind %s.", binder));

			// Duplicates are found through Bind equality. The first class to produce a given Bind
			// is added; it is registered as a database implementation only when its database is
			// not ANY.
			if (!binds.contains(binder)) {
				if(db != BindDatabase.ANY){
					binder.addDBMSImplement(db.getValue(), classBind.getName());
				}
				binds.add(binder);
			} else {
				// 对服务类绑定的合并处理
				int index = binds.indexOf(binder);
				Bind oldBinder = binds.get(index);
				// On a repeat, an ANY class takes over the default class and the singleton flag.
				// Any other database is added as an extra implementation. For example, a
				// MySQL-tagged class seen first and an ANY class seen later leave one Bind whose
				// default is the ANY class.
				if(db == BindDatabase.ANY){
					oldBinder.setDefaultBindClass(classBind.getName());
					if (oldBinder instanceof ClassBind) {
						((ClassBind) oldBinder).setSingleton(annotation.singleton());
					}
				} else {
					oldBinder.addDBMSImplement(db.getValue(), classBind.getName());
				}
				binds.set(index, oldBinder);
			}
		}
		return binds;
	}
}
