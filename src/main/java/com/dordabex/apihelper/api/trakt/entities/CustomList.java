/*
 * Holds a custom list read from JSON and stored by Realm. It keeps the list's metadata and, in
 * itemsIds, the ids of its entries. Two instances are equal when the slugs inside their ids match,
 * and the hash comes from that slug, so the other fields play no part in those cases. The field
 * user is marked @Ignore, so Realm does not store it. The fields hidden and itemsIds have no
 * @Expose or @SerializedName, unlike the JSON-mapped fields, and are set through their setters.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class CustomList extends RealmObject {

    @Expose
    @SerializedName("ids")
    private Ids ids;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("privacy")
    private String privacy;
    @Expose
    @SerializedName("display_numbers")
    private boolean displayNumbers;
    @Expose
    @SerializedName("allow_comments")
    private boolean allowComments;
    @Expose
    @SerializedName("sort_by")
    private String sortBy;
    @Expose
    @SerializedName("sort_how")
    private String sortHow;
    /**
     * Both timestamps are kept as raw strings, unlike Comment's DateTime, so no date parsing
     * happens here.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("likes")
    private int likes;
    @Expose
    @SerializedName("comment_count")
    private int commentCount;
    @Expose
    @SerializedName("item_count")
    private int itemCount;
    // Not persisted by Realm
    @Ignore
    @Expose
    @SerializedName("user")
    private User user;

    private boolean hidden;
    private RealmList<Ids> itemsIds;

    /**
     * Creates ids, user and itemsIds up front, so their getters return non-null values on a new
     * list; equals and hashCode depend on getIds() not being null.
     */
    public CustomList() {
        this.ids = new Ids();
        this.user = new User();
        this.itemsIds = new RealmList<>();
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSlug = false;

        if (object instanceof CustomList) {
            // The other list's slug must not be null, because equals is called on it directly;
            // this list's slug may be null.
            sameSlug = ((CustomList)object).getIds().getSlug().equals(this.getIds().getSlug());
        }

        // Different slugs, or an argument that is not a CustomList, go to the superclass equals
        // instead of returning false directly.
        if (sameSlug) {
            return true;
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Lists with equal slugs get the same hash, which the slug case of equals needs; a null
        // slug gives 0 instead of throwing.
        String slug = getIds().getSlug();
        return slug == null ? 0 : slug.hashCode();
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public Ids getIds() {
        return ids;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Returns the list held by this object, so a caller that adds or removes ids changes this
     * CustomList.
     */
    public RealmList<Ids> getItemsIds() {
        return itemsIds;
    }

    public int getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortHow() {
        return sortHow;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public User getUser() {
        return user;
    }

    public boolean isAllowComments() {
        return allowComments;
    }

    public boolean isDisplayNumbers() {
        return displayNumbers;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayNumbers(boolean displayNumbers) {
        this.displayNumbers = displayNumbers;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Keep ids non-null, because equals and hashCode call getIds().getSlug() with no null check.
     */
    public void setIds(Ids ids) {
        this.ids = ids;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up here.
     */
    public void setItemsIds(RealmList<Ids> itemsIds) {
        this.itemsIds = itemsIds;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortHow(String sortHow) {
        this.sortHow = sortHow;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
