/*
 * Holds a logo's full value, read by Gson from the full key and stored in Realm under its owner's
 * primary key.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Logo extends RealmObject {
    @SerializedName("full")
    @Expose
    private String full;
    /**
     * This key is not in the JSON; updatePrimaryKey copies it from the owning TraktItem, and
     * Images makes that call.
     */
    @PrimaryKey
    private String id;

    public String getFull() {
        return full;
    }

    public String getPrimaryKey() {
        return id;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void updatePrimaryKey(TraktItem parent) {
        this.id = parent.getPrimaryKey();
    }

    public Logo(){}

    public Logo(String full){
        this.full = full;
    }
}
