/*
 * Holds one episode's watched and collected progress, read from JSON and stored in Realm. The
 * dates stay as raw strings and are not parsed here.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EpisodeProgress extends RealmObject {

    @PrimaryKey
    private String id;
    @SerializedName("number")
    @Expose
    private int number;
    @SerializedName("collected_at")
    @Expose
    private String collectedAt;
    @SerializedName("completed")
    @Expose
    private boolean completed;
    @SerializedName("last_watched_at")
    @Expose
    private String lastWatchedAt;

    public String getCollectedAt() {
        return collectedAt;
    }

    public void setCollectedAt(String collectedAt) {
        this.collectedAt = collectedAt;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLastWatchedAt() {
        return lastWatchedAt;
    }

    public void setLastWatchedAt(String lastWatchedAt) {
        this.lastWatchedAt = lastWatchedAt;
    }

    /**
     * Builds prefix + showKey + "s" + season + "e" + number; prefix "p", show "123", season 2 and
     * number 5 give "p123s2e5". The number must be set before this call, or 0 is used.
     */
    public void updatePrimaryKey(String prefix, String showKey, int season) {
        id = prefix + showKey + "s" + season + "e" + number;
    }

    public String getPrimaryKey() {
        return id;
    }

}
