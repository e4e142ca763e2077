/*
 * Holds the one string full, read from JSON, in an object Realm can persist. The id field carries
 * no @Expose and is set only through updatePrimaryKey, which copies the primary key of a
 * TraktItem.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Clearart extends RealmObject {

    private String id;
    @Expose
    @SerializedName("full")
    private String full;

    public Clearart() {

    }

    public String getFull() {
        return full;
    }

    public String getPrimaryKey() {
        return id;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void updatePrimaryKey(TraktItem item) {
        this.id = item.getPrimaryKey();
    }

    public Clearart(String full) {
        this.full = full;
    }

}
