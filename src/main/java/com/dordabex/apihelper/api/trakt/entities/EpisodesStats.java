/*
 * Holds a plain Gson container of episode counters. It is not a RealmObject, so nothing here is
 * persisted. Any counter missing from the JSON keeps Java's default of 0, so a 0 can mean "absent"
 * as well as a real zero.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodesStats {

    @SerializedName("plays")
    @Expose
    private int plays;
    @SerializedName("watched")
    @Expose
    private int watched;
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

    /**
     * Each getter returns the value parsed from JSON or set later, with no validation; negative
     * values pass through unchanged.
     */
    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getRatings() {
        return ratings;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

}
