/*
 * Gson model of an OAuth token reply carrying the access and refresh tokens.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth token reply (POST /oauth/token).
 */
public class Token {

    /**
     * Filled from JSON key access_token; null when the reply lacks it.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
