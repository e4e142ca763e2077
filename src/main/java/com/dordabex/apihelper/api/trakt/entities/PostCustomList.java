/*
 * Copies a CustomList's name, description, privacy, display-numbers and allow-comments settings,
 * together with its slug and trakt id, into a body for Gson to serialize.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCustomList {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("privacy")
    @Expose
    private String privacy;
    @SerializedName("display_numbers")
    @Expose
    private boolean displayNumbers;
    @SerializedName("allow_comments")
    @Expose
    private boolean allowComments;
    @SerializedName("ids")
    @Expose
    private Ids ids;

    public PostCustomList(CustomList customList) {
        // A fresh Ids carries only the list's slug and trakt id. Its tmdb, tvdb and tvrage stay 0
        // and imdb stays null, and the trakt id, being non-null, is sent even when it is 0.
        ids = new Ids();
        name = customList.getName();
        description = customList.getDescription();
        privacy = customList.getPrivacy();
        displayNumbers = customList.isDisplayNumbers();
        allowComments = customList.isAllowComments();
        ids.setSlug(customList.getIds().getSlug());
        ids.setTrakt(customList.getIds().getTrakt());
    }
}
