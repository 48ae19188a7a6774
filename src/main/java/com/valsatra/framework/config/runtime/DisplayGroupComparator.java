/*
 * Sorts DisplayGroup objects by ascending priority, returning -1, 0 or 1. For example, priorities
 * 5 and 2 give 1, so the priority-2 group comes first.
 */
package com.valsatra.framework.config.runtime;

import java.util.Comparator;

/**
 *         DisplayGroup comparator
 */
public class DisplayGroupComparator implements Comparator<DisplayGroup> {
    @Override
    public int compare(DisplayGroup one, DisplayGroup two) {
        int result = 0;
        if (one.getPriority() > two.getPriority()) {
            result = 1;
        } else if (one.getPriority() < two.getPriority()) {
            result = -1;
        } 
        return result;
    }
}
