/*
 * Gson-mapped counts of a show's collected, comments, ratings and watched totals, each read from
 * the JSON key of the same name; a key missing from the payload leaves its counter at 0, and every
 * getter and setter only reads or writes its field.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShowsStats {

    @Expose
    @SerializedName("collected")
    private int collected;
    @Expose
    @SerializedName("comments")
    private int comments;
    @Expose
    @SerializedName("ratings")
    private int ratings;
    @Expose
    @SerializedName("watched")
    private int watched;

    public int getCollected() {
        return collected;
    }

    public int getComments() {
        return comments;
    }

    public int getRatings() {
        return ratings;
    }

    public int getWatched() {
        return watched;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }
}
