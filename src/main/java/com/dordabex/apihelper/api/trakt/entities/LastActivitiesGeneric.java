/*
 * Holds, for one media type, the last time something was watched, collected, rated, watchlisted,
 * commented on, paused and hidden. Each time is read by Gson from the matching snake_case key as a
 * Joda DateTime. LastActivities keeps one instance each for movies, episodes, shows and seasons.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class LastActivitiesGeneric {
    @SerializedName("watched_at")
    @Expose
    private DateTime watchedAt;
    @SerializedName("collected_at")
    @Expose
    private DateTime collectedAt;
    @SerializedName("rated_at")
    @Expose
    private DateTime ratedAt;
    @SerializedName("watchlisted_at")
    @Expose
    private DateTime watchlistedAt;
    @SerializedName("commented_at")
    @Expose
    private DateTime commentedAt;
    @SerializedName("paused_at")
    @Expose
    private DateTime pausedAt;
    @SerializedName("hidden_at")
    @Expose
    private DateTime hiddenAt;

    /**
     * Each getter returns null for any activity the response left out, so a caller comparing times
     * has to handle null first.
     */
    public DateTime getCollectedAt() {
        return collectedAt;
    }

    public DateTime getCommentedAt() {
        return commentedAt;
    }

    public DateTime getHiddenAt() {
        return hiddenAt;
    }

    public DateTime getPausedAt() {
        return pausedAt;
    }

    public DateTime getRatedAt() {
        return ratedAt;
    }

    public DateTime getWatchedAt() {
        return watchedAt;
    }

    public DateTime getWatchlistedAt() {
        return watchlistedAt;
    }

    public void setCollectedAt(DateTime collectedAt) {
        this.collectedAt = collectedAt;
    }

    public void setCommentedAt(DateTime commentedAt) {
        this.commentedAt = commentedAt;
    }

    public void setHiddenAt(DateTime hiddenAt) {
        this.hiddenAt = hiddenAt;
    }

    public void setPausedAt(DateTime pausedAt) {
        this.pausedAt = pausedAt;
    }

    public void setRatedAt(DateTime ratedAt) {
        this.ratedAt = ratedAt;
    }

    public void setWatchedAt(DateTime watchedAt) {
        this.watchedAt = watchedAt;
    }

    public void setWatchlistedAt(DateTime watchlistedAt) {
        this.watchlistedAt = watchlistedAt;
    }

    /**
     * LastActivities uses this constructor to pre-fill its sections, and Gson uses it to
     * instantiate the class. It sets nothing, so every field stays null until Gson or a setter
     * assigns it.
     */
    public LastActivitiesGeneric(){ }
}
