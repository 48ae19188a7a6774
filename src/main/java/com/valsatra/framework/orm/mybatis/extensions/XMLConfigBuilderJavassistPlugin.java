/*
 * A plugin start hook that uses Javassist to rewrite the bytecode of XMLConfigBuilder.parse, so
 * that XMLConfigBuilderExtensionHelper.parseJavassist runs with the builder's configuration inside
 * parse. toClass defines the edited class in a class loader, which works only if XMLConfigBuilder
 * has not already been loaded there. This hook therefore has to run before MyBatis is first used.
 */
package com.valsatra.framework.orm.mybatis.extensions;

import com.valsatra.framework.context.plugin.PluginContext;
import com.valsatra.framework.log.LogUtil;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import javax.servlet.ServletContext;

/**
 * 修改org.apache.ibatis.builder.xml.XMLConfigBuilder.parse()方法，完成MyBatis初始化后插入扩展代码<br>
 * 改写XMLConfigBuilder
 * 
 */
public class XMLConfigBuilderJavassistPlugin implements PluginContext {
	/**
	 * Static guard against rewriting twice. It is set only after the rewrite succeeds, so a failed
	 * attempt is tried again on the next start.
	 */
	private static boolean overridden = false;

	@Override
	public void start(ServletContext context) {
		if (overridden) {
			return;
		}
		try {
			ClassPool pool = ClassPool.getDefault();
			// Adds class paths based on these classes so the pool can find classes visible to
			// their loader, not only those on the system class path.
			pool.insertClassPath(new ClassClassPath(
					XMLConfigBuilderExtensionHelper.class));
			pool.insertClassPath(new ClassClassPath(
					XMLConfigBuilderJavassistPlugin.class));
			CtClass builderClass = pool
					.get("org.apache.ibatis.builder.xml.XMLConfigBuilder");
			CtMethod method = builderClass.getDeclaredMethod("parse");
			method.instrument(new ExprEditor() {
				public void edit(MethodCall m) throws CannotCompileException {
					// $_ = $proceed($$) keeps the original call and its result, and the appended
					// statement passes the builder's own configuration field to the helper.
					m
							.replace("$_ = $proceed($$); com.valsatra.framework.orm.mybatis.extensions.XMLConfigBuilderExtensionHelper.parseJavassist(this.configuration); ");
				}
			});
			// freeze blocks further edits, toClass loads the edited bytecode, and detach drops the
			// CtClass from the pool once it is no longer needed.
			builderClass.freeze();
			builderClass.toClass();
			builderClass.detach();

			overridden = true;
			LogUtil
					.debug("成功改写了org.apache.ibatis.builder.xml.XMLConfigBuilder.parse()方法，完成了MyBatis的扩展。");
		} catch (Exception ex) {
			// The exception is logged and nothing is rethrown, so startup goes on without the
			// extension.
			LogUtil.fatal("改写org.apache.ibatis.builder.xml.XMLConfigBuilder.parse()方法时出现异常:", ex);
		}
	}

	@Override
	public void stop(ServletContext context) {
	}
}
