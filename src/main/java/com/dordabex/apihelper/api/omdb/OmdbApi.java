/*
 * Fetches one OMDb title by IMDb id. It answers from the app's cache when that already holds the
 * id, and otherwise sends a Retrofit call whose successful reply is also stored in that cache. The
 * singleton is built on first use. The app interface is read on every getShow, so
 * APIManager.AppInitialization has to run before the first call. Replies and cache writes happen
 * on the main thread through the callback executor.
 */
package com.dordabex.apihelper.api.omdb;

import android.os.Handler;
import android.os.Looper;

import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.Helper;
import com.dordabex.apihelper.api.omdb.entities.OmdbItem;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls the OMDb API. The base URL comes from the system property seriesmate.omdb.url, the key
 * from AppInterface.getOmdbApiKey(). Items are kept in AppInterface.getOmdbCache() when the app
 * provides one.
 */
public class OmdbApi {

    private static OmdbApi mInstance;
    private final Service mService;

    public interface ApiResultCallback<T> {
        void onResult(Response response, boolean success, T data);
    }

    interface Service {
        @GET(".") Call<OmdbItem> getItem(@Query("i") String imdbId, @Query("apikey") String key);
    }

    public static synchronized OmdbApi getInstance() {
        if (mInstance == null) {
            mInstance = new OmdbApi();
        }
        return mInstance;
    }

    private OmdbApi() {
        // Retrofit only accepts a base URL ending in "/", so one is added when the property lacks
        // it.
        String url = System.getProperty("seriesmate.omdb.url", "https://www.omdbapi.com/");
        mService = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(Helper.clientCacheBuilder.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build().create(Service.class);
    }

    /**
     * Same callback contract as TmdbApi; a cached item is answered at once with a null response.
     */
    public Call getShow(final String imdbId, final ApiResultCallback<OmdbItem> cb) {
        final HashMap<String, OmdbItem> cache = APIManager.getInstance().getAppInterface().getOmdbCache();
        // A hit calls cb synchronously on the calling thread, before getShow returns, and null is
        // returned because no request was sent.
        if (cache != null && cache.containsKey(imdbId)) {
            cb.onResult(null, true, cache.get(imdbId));
            return null;
        }
        Call<OmdbItem> call = mService.getItem(imdbId, APIManager.getInstance().getAppInterface().getOmdbApiKey());
        call.enqueue(new Callback<OmdbItem>() {
            @Override
            public void onResponse(Call<OmdbItem> call, Response<OmdbItem> response) {
                // A 2xx with an empty body counts as failure here, so the cache never gets a null
                // entry and a later containsKey hit always has an item.
                boolean success = response.isSuccessful() && response.body() != null;
                if (success && cache != null) {
                    cache.put(imdbId, response.body());
                }
                cb.onResult(response, success, success ? response.body() : null);
            }

            @Override
            public void onFailure(Call<OmdbItem> call, Throwable t) {
                cb.onResult(null, false, null);
            }
        });
        return call;
    }
}
