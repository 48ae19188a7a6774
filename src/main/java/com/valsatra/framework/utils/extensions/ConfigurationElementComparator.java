/*
 * Orders configuration elements by ascending priority for the Arrays.sort calls in Extension and
 * Extensions.
 */
package com.valsatra.framework.utils.extensions;

import java.util.Comparator;

/**
 * sort ConfigurationElement.
 */

public class ConfigurationElementComparator implements Comparator<ConfigurationElement>{

	@Override
	public int compare(ConfigurationElement one, ConfigurationElement two) {
		if(one.getPriority() > two.getPriority())
			return 1;
		else if(one.getPriority() < two.getPriority())
			return -1;
		// Equal priorities tie, and Arrays.sort on objects is stable, so tied elements keep their
		// input order.
		return 0;
	}

}
