/*
 * Holds when lists were last liked, updated and commented on, read by Gson from liked_at,
 * updated_at and commented_at as Joda DateTime values. LastActivities carries it under its lists
 * key. A field stays null when its key is absent.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class LastActivitieLists {
    @SerializedName("liked_at")
    @Expose
    private DateTime likedAt;
    @SerializedName("updated_at")
    @Expose
    private DateTime updatedAt;
    @SerializedName("commented_at")
    @Expose
    private DateTime commentedAt;

    public DateTime getCommentedAt() {
        return commentedAt;
    }

    public DateTime getLikedAt() {
        return likedAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setCommentedAt(DateTime commentedAt) {
        this.commentedAt = commentedAt;
    }

    public void setLikedAt(DateTime likedAt) {
        this.likedAt = likedAt;
    }

    public void setUpdatedAt(DateTime updatedAt) {
        this.updatedAt = updatedAt;
    }
}
