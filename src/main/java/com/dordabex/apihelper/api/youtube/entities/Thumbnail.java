/*
 * Gson model for the "thumbnails" object, mapping the "default", "medium" and "high" keys to three
 * fields.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

public class Thumbnail {

    private static final String FIELD_DEFAULT = "default";
    private static final String FIELD_HIGH = "high";
    private static final String FIELD_MEDIUM = "medium";

    /**
     * Each field is preset to an empty object, so its getter returns non-null when the key is
     * missing; a JSON null or a setter can still clear it.
     */
    @SerializedName(FIELD_DEFAULT)
    private Default mDefault = new Default();
    @SerializedName(FIELD_MEDIUM)
    private Medium mMedium = new Medium();
    @SerializedName(FIELD_HIGH)
    private High mHigh = new High();

    public Thumbnail() {
    }

    public Default getDefault() {
        return mDefault;
    }

    public High getHigh() {
        return mHigh;
    }

    public Medium getMedium() {
        return mMedium;
    }

    public void setDefault(Default mDefault) {
        this.mDefault = mDefault;
    }

    public void setHigh(High mHigh) {
        this.mHigh = mHigh;
    }

    public void setMedium(Medium mMedium) {
        this.mMedium = mMedium;
    }
}
