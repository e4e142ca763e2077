/*
 * Stores a day, a time and a timezone as three strings mapped from JSON keys of the same names,
 * and extends RealmObject so Realm can persist it. Nothing here parses or checks the values, so
 * each keeps whatever format the JSON carries.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Airs extends RealmObject {

    @Expose
    @SerializedName("day")
    private String day;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("timezone")
    private String timezone;

    public String getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
