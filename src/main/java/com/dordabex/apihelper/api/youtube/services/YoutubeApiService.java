package com.dordabex.apihelper.api.youtube.services;

import com.dordabex.apihelper.api.youtube.entities.YoutubeTrailer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * YouTube Data API search for videos matching the given text.
 */
public interface YoutubeApiService {

    @GET("search?part=snippet&type=video")
    Call<YoutubeTrailer> getTrailer(@Query("q") String params, @Query("key") String key);
}
