/*
 * Orders extensions by ascending priority, lower values first.
 */
package com.valsatra.framework.utils.extensions;

import java.util.Comparator;

/**
 * Extension comparator.
 */

public class ExtensionComparator implements Comparator<Extension>{

	@Override
	public int compare(Extension one, Extension two) {
		if(one.getPriority() > two.getPriority())
			return 1;
		else if(one.getPriority() < two.getPriority())
			return  -1;
		// Equal priorities compare as 0; the parser creates each point's Extension with priority
		// 0, so those all tie.
		return 0;
	}

}
