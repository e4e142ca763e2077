/*
 * Holds a poster's full, medium and thumb values, read by Gson and stored in Realm under the
 * primary key of the TraktItem that owns it.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Poster extends RealmObject {
    @SerializedName("full")
    @Expose
    private String full;
    @SerializedName("medium")
    @Expose
    private String medium;
    @SerializedName("thumb")
    @Expose
    private String thumb;
    /**
     * This key is not in the JSON; updatePrimaryKey sets it when Images passes down its parent, so
     * the poster shares that parent's key.
     */
    @PrimaryKey
    private String id;

    public String getFull() {
        return full;
    }

    public String getMedium() {
        return medium;
    }

    public String getPrimaryKey() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void updatePrimaryKey(TraktItem parent) {
        this.id = parent.getPrimaryKey();
    }

    /**
     * Realm and Gson need this no-argument constructor. The three-argument constructor sets the
     * sizes but leaves id null until updatePrimaryKey runs.
     */
    public Poster() {}

    public Poster(String full, String medium, String thumb){
        this.full = full;
        this.medium = medium;
        this.thumb = thumb;
    }
}
