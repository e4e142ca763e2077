package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a show. key is the id on the video site, e.g. a YouTube video id.
 */
public class Video {

    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
