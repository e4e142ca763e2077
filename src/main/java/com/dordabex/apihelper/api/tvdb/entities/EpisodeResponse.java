/*
 * Gson model for a TVDB episode list response: the "data" array becomes TvdbEpisode objects and
 * "links" becomes a Links object, both marked with Expose for Gson setups that filter by that
 * annotation.
 */
package com.dordabex.apihelper.api.tvdb.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EpisodeResponse {

    /**
     * Starts as an empty list, so getData is non-null until the JSON or setData supplies null.
     */
    @SerializedName("data")
    @Expose
    private List<TvdbEpisode> data = new ArrayList<>();
    @SerializedName("links")
    @Expose
    private Links links;

    public List<TvdbEpisode> getData() {
        return data;
    }

    public void setData(List<TvdbEpisode> data) {
        this.data = data;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

}
