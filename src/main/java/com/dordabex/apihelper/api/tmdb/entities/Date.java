/*
 * Holds the "maximum" and "minimum" bounds of a results window as raw strings; because the fields
 * are String rather than DateTime, the date adapter in TmdbHelper does not parse them.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

public class Date {

    private static final String FIELD_MAXIMUM = "maximum";
    private static final String FIELD_MINIMUM = "minimum";

    @SerializedName (FIELD_MAXIMUM)
    private String mMaximum;

    @SerializedName (FIELD_MINIMUM)
    private String mMinimum;

    public String getMaximum() {
        return mMaximum;
    }

    public String getMinimum() {
        return mMinimum;
    }

    public void setMaximum(String maximum) {
        this.mMaximum = maximum;
    }

    public void setMinimum(String minimum) {
        this.mMinimum = minimum;
    }
}
