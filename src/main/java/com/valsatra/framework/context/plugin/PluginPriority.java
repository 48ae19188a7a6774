package com.valsatra.framework.context.plugin;

/**
 * A plugin with its start priority and whether it may start asynchronously.
 */
public class PluginPriority {
	private final PluginContext plugin ;

	private final int priority ;

	private boolean async ;

	public PluginPriority(PluginContext plugin, int priority) {
		this.plugin = plugin ;
		this.priority = priority ;
	}

	public PluginContext getPlugin() {
		return plugin ;
	}

	public int getPriority() {
		return priority ;
	}

	public boolean isAsync() {
		return async ;
	}

	public void setAsync(boolean async) {
		this.async = async ;
	}
}
