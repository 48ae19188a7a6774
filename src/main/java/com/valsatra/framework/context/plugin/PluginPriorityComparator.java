/*
 * Orders plugins by ascending priority, so lower numbers start first; comparing instead of
 * subtracting cannot overflow.
 */
package com.valsatra.framework.context.plugin;

import java.util.Comparator;

public class PluginPriorityComparator implements Comparator<PluginPriority> {

	@Override
	public int compare(PluginPriority one, PluginPriority two) {
		if (one.getPriority() > two.getPriority()) {
			return 1 ;
		} else if (one.getPriority() < two.getPriority()) {
			return -1 ;
		}

		return 0 ;
	}

}
