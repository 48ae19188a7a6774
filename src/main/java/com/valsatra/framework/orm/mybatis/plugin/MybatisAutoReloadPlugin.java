/*
 * In develop mode with the mybatis.reload property on, records a version string for each mapper
 * XML matching the classpath pattern, then schedules a single-thread task that rechecks those
 * files at a fixed delay and reloads changed ones. The recorded map is passed by reference to
 * MybatisReloadTask, which updates it after each reload. stop shuts the scheduler down only if
 * start created it.
 */
package com.valsatra.framework.orm.mybatis.plugin;

import com.valsatra.framework.config.ApplicationConfigure;
import com.valsatra.framework.context.plugin.PluginContext;
import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.springframework.core.io.Resource;

/**
 * 
 * mybatis mapper 修改后自动重载。 <br/>
 * 
 * 实现原理： 1.开发模式下启动一个定时任务，检查 classpath 下 plugin/mybatis/*-mapper.xml 文件是否修改过（按文件大小和修改时间）。
 * 2.如果修改过，再把文件重新加载到 configuration 里面。
 * 
 */
public class MybatisAutoReloadPlugin implements PluginContext {
	private HashMap<String, String> fileMapping = new HashMap<String, String>();

	private static final String CONFIGURE_LOC = "classpath*:plugin/mybatis/*-mapper.xml";

	/**
	 * The reload thread, shut down when the application stops.
	 */
	private ScheduledExecutorService service;

	@Override
	public void start(ServletContext servletContext) {
		if (ApplicationConfigure.isDevelopMode()) {
			if (ApplicationConfigure.getBooleanProperty("mybatis.reload")) {
				try {
					Resource[] resources = Resources.getResources(CONFIGURE_LOC);
					for (Resource resource : resources) {
						// Keys are URL paths, the same form the task looks up, so files unchanged
						// since startup are not reloaded on the first run.
						fileMapping.put(resource.getURL().getPath(), getValue(resource));
					}
					// Interval in seconds, default 10. It serves both as the initial delay and as
					// the pause between the end of one run and the start of the next.
					int reloadTime = Integer.valueOf(ApplicationConfigure.getProperty("mybatis.reload.time", "10"));
					service = Executors.newScheduledThreadPool(1);
					LogUtil.debug("启动Mapper修改重载，重载间隔" + reloadTime);
					service.scheduleWithFixedDelay(new MybatisReloadTask(fileMapping), reloadTime, reloadTime,
							TimeUnit.SECONDS);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void stop(ServletContext servletContext) {
		if (service != null) {
			service.shutdown();
		}
	}

	/**
	 * 由文件大小和修改时间组成的文件版本标识
	 */
	private String getValue(Resource resource) throws IOException {
		String contentLength = String.valueOf(resource.contentLength());
		String lastModified = String.valueOf(resource.lastModified());
		return new StringBuilder(contentLength).append(lastModified).toString();
	}
}
