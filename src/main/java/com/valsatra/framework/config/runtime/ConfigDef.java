/*
 * Holds a named runtime configuration definition with an id, a priority that ConfigDefComparator
 * sorts on, and a list of DisplayGroup entries. The no-arg constructor starts with an empty
 * ArrayList. The list constructor and the setter keep the given list itself, so add and remove
 * change the caller's list, and a null list makes them throw.
 */
package com.valsatra.framework.config.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 *         runtime configuration engine config defination.
 */
public class ConfigDef {

    private List<DisplayGroup> displayGroups = null;
    private String             name          = null;
    
    private String id;
    
    private int priority;   

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ConfigDef() {
        this.displayGroups = new ArrayList<DisplayGroup>();
    }

    public ConfigDef(List<DisplayGroup> displaygroups) {
        this.displayGroups = displaygroups;
    }

    public boolean addDisplayGroup(DisplayGroup group) {
        return displayGroups.add(group);
    }

    public List<DisplayGroup> getDisplayGroups() {
        return displayGroups;
    }

    public String getName() {
        return name;
    }

    public boolean removeDisplayGroup(DisplayGroup group) {
        return displayGroups.remove(group);
    }

    public void setDisplayGroups(List<DisplayGroup> displayGroups) {
        this.displayGroups = displayGroups;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

}
