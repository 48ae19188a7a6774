package com.valsatra.framework.config.runtime;

/**
 *         runtime configuration display group.
 */
public class DisplayGroup {

    /**
     * Ordering key used by DisplayGroupComparator; lower values sort first.
     */
    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
