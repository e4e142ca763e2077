/*
 * Holds one image string read from the JSON key "full" and stored by Realm, tagged with the
 * primary key of the TraktItem it belongs to.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Thumb extends RealmObject {

    private String id;
    @SerializedName("full")
    @Expose
    private String full;

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public Thumb() { }

    /**
     * @return The full
     */
    public String getFull() {
        return full;
    }

    /**
     * @param full The full
     */
    public void setFull(String full) {
        this.full = full;
    }

    public String getPrimaryKey() {
        return (id);
    }

    /**
     * Copies the item's current key, so the item should have its key before this runs.
     */
    public void updatePrimaryKey(TraktItem item) {
        this.id = item.getPrimaryKey();
    }

    public Thumb(String full) {
        super();
        this.full = full;
    }

}
