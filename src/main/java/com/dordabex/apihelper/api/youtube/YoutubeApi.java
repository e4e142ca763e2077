/*
 * Lazily built singleton that sends YouTube Data API trailer requests through Retrofit, using Gson
 * and an OkHttp client with a disk cache. getInstance creates the instance and reads the key from
 * the APIManager app interface, so APIManager must already be initialised. getRestAdapter and
 * getYoutubeApiInterface build the adapter and the service on first use and then reuse them.
 * getYoutbeTrailer enqueues each call on that service, and results come back asynchronously
 * through ApiResultCallback.
 */
package com.dordabex.apihelper.api.youtube;

import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.Helper;
import com.dordabex.apihelper.api.tmdb.TmdbHelper;
import com.dordabex.apihelper.api.youtube.entities.YoutubeTrailer;
import com.dordabex.apihelper.api.youtube.services.YoutubeApiService;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the YouTube Data API passing the provided parameters
 */
public class YoutubeApi {

    public static final String API_URL = "https://www.googleapis.com/youtube/v3/";
    private static YoutubeApi mYoutubeApiInstance;
    private Retrofit mRetrofit;
    private YoutubeApiService mTmdbApiInterface;

    private static String API_KEY_YOUTUBE;

    /**
     * Receives the raw Response (null on a network failure), a success flag, and the parsed body,
     * which is null unless the flag is true.
     */
    public interface ApiResultCallback<T> {
        void onResult(Response response, boolean result, T data);
    }

    public static YoutubeApi getInstance() {
        if (mYoutubeApiInstance == null) {
            mYoutubeApiInstance = new YoutubeApi();
            // Read only when the instance is first created, so a later change in the app interface
            // is not seen.
            API_KEY_YOUTUBE = APIManager.getInstance().getAppInterface().getYoutubeApiKey();
        }

        return mYoutubeApiInstance;
    }

    private Retrofit.Builder newRestAdapterBuilder() {
        return new Retrofit.Builder();
    }

    protected Retrofit getRestAdapter() {
        if (mRetrofit == null) {
            Retrofit.Builder builder = newRestAdapterBuilder();
            builder.baseUrl(API_URL);
            builder.addConverterFactory(GsonConverterFactory.create(TmdbHelper.getGsonBuilder().create()));

            // Helper.clientCacheBuilder is a shared static builder, so setting the cache here also
            // changes it for any other code that builds from it.
            OkHttpClient.Builder clientBuilder = Helper.clientCacheBuilder;
            File cacheDirectory = new File(APIManager.getInstance().getContext().getCacheDir(), "cache");
            // 10485760 bytes is 10 MiB of HTTP cache, kept in the "cache" folder of the app cache
            // directory.
            Cache cache = new Cache(cacheDirectory, 10485760);
            clientBuilder.cache(cache);

            builder.client(clientBuilder.build());
            mRetrofit = builder.build();
        }
        return mRetrofit;
    }

    public Call getYoutbeTrailer(String params, final ApiResultCallback<YoutubeTrailer> cb) {
        // The key goes out as a request parameter alongside the caller's params string.
        Call<YoutubeTrailer> call = getYoutubeApiInterface().getTrailer(params, API_KEY_YOUTUBE);
        call.enqueue(new Callback<YoutubeTrailer>() {

            @Override
            public void onFailure(Call<YoutubeTrailer> call, Throwable t) {
                // With a null callback the request still runs, but its result is dropped.
                if (cb != null) {
                    cb.onResult(null, false, null);
                }
            }

            @Override
            public void onResponse(Call<YoutubeTrailer> call, Response<YoutubeTrailer> response) {
                if (cb != null) {
                    // A successful status with an empty body counts as a failure, so data is
                    // non-null whenever result is true.
                    if (response.isSuccessful() && response.body() != null) {
                        cb.onResult(response, true, response.body());
                    } else {
                        cb.onResult(response, false, null);
                    }
                }
            }
        });
        // Returned so the caller can cancel the request.
        return call;
    } // end getYoutbeTrailer

    public YoutubeApiService getYoutubeApiInterface() {
        if (mTmdbApiInterface == null) {
            mTmdbApiInterface = getRestAdapter().create(YoutubeApiService.class);
        }
        return mTmdbApiInterface;
    }
}
