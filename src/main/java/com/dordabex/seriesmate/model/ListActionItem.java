/*
 * Value object pairing an action kind with a display name and a sort position. All three are set
 * once in the constructor and are only exposed through getters, with no setters.
 */
package com.dordabex.seriesmate.model;

public class ListActionItem {

    /**
     * The set of actions an entry can stand for, covering list membership, bulk watch and collect
     * toggles, comments and hiding a show.
     */
    public enum ActionType {
        RATED, WATCHLIST, WATCHEDLIST,
        COLLECTION, ADD_CUSTOM_LIST, REMOVE_CUSTOM_LIST,
        WATCH_ALL, WATCH_NONE,
        COLLECT_ALL, COLLECT_NONE,
        WATCH_THIS_AND_PREVIOUS, COLLECT_THIS_AND_PREVIOUS,
        COMMENTS,
        WATCH_NEXT_EPISODE,
        HIDE_SHOW
    }

    private ActionType action;
    private String name;
    /**
     * Plain int sort key; the class does no ordering itself, so any sorting compares this value
     * outside it.
     */
    private int sortOrder;

    public ListActionItem(ActionType action, String name, int sortOrder) {
        this.action = action;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public ActionType getAction() {
        return action;
    }

}
