package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's settings (GET /users/settings). Only the user part is read.
 */
public class Settings {

    @SerializedName("user")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
