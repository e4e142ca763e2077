/*
 * Stores one translation of an item's language, overview, tagline and title, filled by Gson from
 * the matching JSON keys and kept by Realm.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Translation extends RealmObject {

    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("overview")
    @Expose
    public String overview;
    @SerializedName("tagline")
    @Expose
    public String tagline;
    @SerializedName("title")
    @Expose
    public String title;

}
