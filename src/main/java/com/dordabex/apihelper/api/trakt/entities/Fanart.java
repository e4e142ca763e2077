/*
 * Stores three image URLs (full, medium, thumb) for one item as a Realm row. The row is keyed by
 * the primary key of the TraktItem it belongs to.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Fanart extends RealmObject {

    @PrimaryKey
    private String id;
    @SerializedName("full")
    @Expose
    private String full;
    @SerializedName("medium")
    @Expose
    private String medium;
    @SerializedName("thumb")
    @Expose
    private String thumb;

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Copies the owner's key, so the owner's updatePrimaryKey must run first; otherwise id becomes
     * null. It also means there is one fanart row per item key.
     */
    public void updatePrimaryKey(TraktItem trakt) {
        id = trakt.getPrimaryKey();
    }

    public String getPrimaryKey() {
        return id;
    }

    /**
     * Realm needs a public no-argument constructor to create instances when it loads rows.
     */
    public Fanart() {}

    public Fanart(String full, String medium, String thumb) {
        this.full = full;
        this.medium = medium;
        this.thumb = thumb;
    }

}
