package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One creator of a TV show ("created_by").
 */
public class CreatedBy {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
