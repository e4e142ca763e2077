/*
 * Plain Gson model of six movie counts: watched, plays, minutes, collected, ratings and comments,
 * each an int read from the JSON key of the same name.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoviesStats {
    /**
     * A key missing from the JSON leaves its field at 0, so a real zero cannot be told apart from
     * an absent value.
     */
    @SerializedName("watched")
    @Expose
    private int watched;
    @SerializedName("plays")
    @Expose
    private int plays;
    @SerializedName("minutes")
    @Expose
    private int minutes;
    @SerializedName("collected")
    @Expose
    private int collected;
    @SerializedName("ratings")
    @Expose
    private int ratings;
    @SerializedName("comments")
    @Expose
    private int comments;

    public int getCollected() {
        return collected;
    }

    public int getComments() {
        return comments;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getPlays() {
        return plays;
    }

    public int getRatings() {
        return ratings;
    }

    public int getWatched() {
        return watched;
    }

    /**
     * The setters only assign and check nothing, so negative or inconsistent counts are kept as
     * given.
     */
    public void setCollected(int collected) {
        this.collected = collected;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }
}
