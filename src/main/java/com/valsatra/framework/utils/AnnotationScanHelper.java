/*
 * Builds one Reflections scan configuration during class initialization and returns that same
 * instance from every getConfiguration call. The package list comes from the comma-separated
 * annotation.scan.package property. Each entry is trimmed, turned into classpath URLs with
 * ClasspathHelper.forPackage, and added to a single ConfigurationBuilder.
 */
package com.valsatra.framework.utils;

import com.valsatra.framework.config.ApplicationConfigure;

import org.reflections.Configuration;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

/**
 * 注解扫描帮助类
 *
 */
public abstract class AnnotationScanHelper
{

    /**
     * 自动绑定属性键名
     */
    private static final String AUTO_BIND_PROP = "annotation.scan.package";

    /**
     * 扫描配置对象
     */
    private static Configuration configuration = getAnnotationConfiguration();

    /**
     * 获取扫描配置对象
     * 
     * @return
     */
    private static Configuration getAnnotationConfiguration()
    {
        ConfigurationBuilder configuration = new ConfigurationBuilder();
        for (String pkg : getScanPackages())
        {
            configuration.addUrls(ClasspathHelper.forPackage(pkg.trim()));
        }
        return configuration;
    }

    /**
     * 获取自动扫描配置
     * 
     * @return
     */
    private static String[] getScanPackages()
    {
        // StringUtils.split drops empty tokens but keeps surrounding spaces, e.g. "a, b," gives
        // ["a", " b"]; the spaces are trimmed by the caller.
        String scanPackages = ApplicationConfigure.getProperty(AUTO_BIND_PROP, "com.**.*");
        return org.apache.commons.lang3.StringUtils.split(scanPackages, ",");
    }

    /**
     * 获取扫描配置对象
     * 
     * @return
     */
    public static Configuration getConfiguration()
    {
        return configuration;
    }

}
