/*
 * Pairs a trending show with its watcher count and list count, both mapped from JSON keys, and
 * prints as the wrapped show.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrendingShow {
    @SerializedName("watchers")
    @Expose
    private int watchers;
    @SerializedName("list_count")
    @Expose
    private int listCount;
    @SerializedName("show")
    @Expose
    private Show show;
    /**
     * @return The listCount
     */
    public int getListCount() {
        return listCount;
    }

    /**
     * @return The show
     */
    public Show getShow() {
        return show;
    }

    /**
     * @return The watchers
     */
    public int getWatchers() {
        return watchers;
    }

    /**
     * @param listCount The list_count
     */
    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    /**
     * @param show The show
     */
    public void setShow(Show show) {
        this.show = show;
    }

    /**
     * @param watchers The watchers
     */
    public void setWatchers(int watchers) {
        this.watchers = watchers;
    }

    @Override
    public String toString() {
        // Delegates to the show, so show must be set first or this throws NullPointerException.
        return show.toString();
    }
}
