/*
 * Sorts ConfigDef objects by ascending priority. For example, priorities 3 and 1 give 1, so the
 * priority-1 definition comes first, and equal priorities give 0.
 */
package com.valsatra.framework.config.runtime;

import java.util.Comparator;

/**
 *         ConfigDef comparator
 *         
 */
public class ConfigDefComparator implements Comparator<ConfigDef> {

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(ConfigDef one, ConfigDef two) {

    	if(one.getPriority()>two.getPriority()){
    		return 1;
    	}else if(one.getPriority()<two.getPriority()){
    		return -1;
    	}
        return 0;
    }

}
