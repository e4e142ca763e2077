package com.dordabex.apihelper.api;

import okhttp3.OkHttpClient;

public class Helper {

    /**
     * Shared OkHttp settings for the API clients. Clients are built from it; a caller that changes
     * it in place (YoutubeApi adds its cache) changes every client built later.
     */
    public static OkHttpClient.Builder clientCacheBuilder = new OkHttpClient.Builder();
}
