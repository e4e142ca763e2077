/*
 * Holds account settings read from JSON by Gson. The @SerializedName annotations map the keys
 * time_24hr and cover_image onto camelCase fields, and plain getters and setters read and write
 * them.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Account {

    /**
     * Stays false when the JSON has no time_24hr key, because that is the default for a Java
     * boolean.
     */
    @Expose
    @SerializedName("time_24hr")
    private boolean time24hr;
    @Expose
    @SerializedName("cover_image")
    private String coverImage;
    @Expose
    @SerializedName("timezone")
    private String timezone;

    public String getCoverImage() {
        return coverImage;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isTime24hr() {
        return time24hr;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setTime24hr(boolean time24hr) {
        this.time24hr = time24hr;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
