/*
 * Holds five boolean flags keyed by social network names and read from JSON through the @Expose
 * and @SerializedName mapping. Each flag has its own getter and setter, and no code here links one
 * flag to another.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Connections {

    /**
     * For each flag, a key missing from the JSON leaves it false, so a missing key and an explicit
     * false look the same.
     */
    @Expose
    @SerializedName("facebook")
    private boolean facebook;
    @Expose
    @SerializedName("twitter")
    private boolean twitter;
    @Expose
    @SerializedName("google")
    private boolean google;
    @Expose
    @SerializedName("tumblr")
    private boolean tumblr;
    @Expose
    @SerializedName("medium")
    private boolean medium;


    public boolean isFacebook() {
        return facebook;
    }

    public boolean isGoogle() {
        return google;
    }

    public boolean isMedium() {
        return medium;
    }

    public boolean isTumblr() {
        return tumblr;
    }

    public boolean isTwitter() {
        return twitter;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public void setGoogle(boolean google) {
        this.google = google;
    }

    public void setMedium(boolean medium) {
        this.medium = medium;
    }

    public void setTumblr(boolean tumblr) {
        this.tumblr = tumblr;
    }

    public void setTwitter(boolean twitter) {
        this.twitter = twitter;
    }
}
