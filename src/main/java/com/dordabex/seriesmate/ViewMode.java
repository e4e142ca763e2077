package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.Values;

/**
 * How list items are drawn. The name is what the preferences store.
 */
public enum ViewMode {
    GRID_SIMPLE,
    GRID_DETAILED,
    LIST_SIMPLE,
    LIST_DETAILED,
    LIST_BACKDROP;

    /** The mode stored under this name; GRID_SIMPLE for an unknown or missing one */
    public static ViewMode fromName(String name) {
        for (ViewMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return GRID_SIMPLE;
    }

    /** The mode after current in the cycle; LIST_BACKDROP is only offered for episodes */
    public static ViewMode nextMode(Values.ITEM type, ViewMode current) {
        ViewMode[] modes = values();
        int next = current == null ? 0 : (current.ordinal() + 1) % modes.length;
        if (modes[next] == LIST_BACKDROP && type != Values.ITEM.EPISODE) {
            next = 0;
        }
        return modes[next];
    }
}
