/*
 * Holds one comment read from JSON and extends Review with the comment's own data: text, ids,
 * creation time as a Joda DateTime, spoiler and review flags, counts, the author's rating and the
 * author. Gson maps each snake_case key to its field through the annotations, and plain getters
 * and setters give access to them.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class Comment extends Review {

    @Expose @SerializedName("id") private int id;
    /**
     * Stays 0 when the JSON has no parent_id key.
     */
    @Expose @SerializedName("parent_id") private int parentId;
    @Expose @SerializedName("created_at") private DateTime createdAt;
    @Expose @SerializedName("comment") private String comment;
    @Expose @SerializedName("spoiler") private boolean spoiler;
    @Expose @SerializedName("review") private boolean review;
    @Expose @SerializedName("replies") private int replies;
    @Expose @SerializedName("likes") private int likes;
    /**
     * Stays 0 when user_rating is missing, so the code cannot tell a missing rating from a rating
     * of 0.
     */
    @Expose @SerializedName("user_rating") private int userRating;
    /**
     * Starts as an empty User, so a Comment made with new returns a non-null User from getUser;
     * setUser(null) still makes it null.
     */
    @Expose @SerializedName("user") private User user = new User();

    public String getComment() {
        return comment;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public int getParentId() {
        return parentId;
    }

    public int getReplies() {
        return replies;
    }

    public User getUser() {
        return user;
    }

    public int getUserRating() {
        return userRating;
    }

    public boolean isReview() {
        return review;
    }

    public boolean isSpoiler() {
        return spoiler;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public void setSpoiler(boolean spoiler) {
        this.spoiler = spoiler;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }
}
