/*
 * Stores one next-episode entry in Realm: Gson reads its season, episode number, title and Ids.
 * The primary key and showId are not in the JSON; updatePrimaryKey sets them.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NextEpisode extends RealmObject{
    @SerializedName("season")
    @Expose
    private int season;
    @SerializedName("number")
    @Expose
    private int number;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("ids")
    @Expose
    private Ids ids;
    @PrimaryKey
    private String id;
    private String showId;

    public Ids getIds() {
        return ids;
    }

    public int getNumber() {
        return number;
    }

    public String getPrimaryKey() {
        return id;
    }

    public int getSeason() {
        return season;
    }

    public String getShowId() {
        return showId;
    }

    public String getTitle() {
        return title;
    }

    public void setIds(Ids ids) {
        this.ids = ids;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This builds the key by joining type, showId and the suffix "ne", so type "a" with showId
     * "12" gives "a12ne". Different types give the same show distinct keys, and a null argument
     * becomes the text "null".
     */
    public void updatePrimaryKey(String type, String showId){
        this.showId = showId;
        this.id = type + showId + "ne";
    }

    public NextEpisode() {
    }
}
