/*
 * Describes what a user is currently watching: start and expiry times as raw strings, the action
 * and type, and the movie, show and episode objects, each public and mapped from its JSON key.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WatchingResponse {
    @SerializedName("started_at")
    @Expose
    public String startedAt;
    @SerializedName("expires_at")
    @Expose
    public String expiresAt;
    @SerializedName("action")
    @Expose
    public String action;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("movie")
    @Expose
    public Movie movie;
    @SerializedName("show")
    @Expose
    public Show show;
    @SerializedName("episode")
    @Expose
    public Episode episode;
}
