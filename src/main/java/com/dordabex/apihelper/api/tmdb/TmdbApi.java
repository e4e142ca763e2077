/*
 * Wraps TMDb's TV, movie, person and search endpoints behind one lazily built singleton. Each
 * public method asks Service for a Retrofit call and passes it to enqueue with a Mapper. The
 * Mapper turns the parsed reply into what the caller wants, from the body itself to a merged or
 * converted list. The key is added by an interceptor as each request is sent, not when the client
 * is built, so APIManager.AppInitialization only has to run before the first request.
 */
package com.dordabex.apihelper.api.tmdb;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.Helper;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.entities.PeopleTvCredits;
import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;
import com.dordabex.apihelper.api.tmdb.entities.ShowResults;
import com.dordabex.apihelper.api.tmdb.entities.TmdbCredits;
import com.dordabex.apihelper.api.tmdb.entities.TmdbImages;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.tmdb.entities.TmdbShow;
import com.dordabex.apihelper.api.tmdb.entities.Video;
import com.dordabex.apihelper.api.trakt.entities.Show;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls the TMDb API v3. The base URL comes from the system property seriesmate.tmdb.url, the key
 * (query api_key) from AppInterface.getTmdbApiKey(). Results reach the callback on the main
 * thread: a network failure gives (null, false, null), an error status (response, false, null).
 */
public class TmdbApi {

    /**
     * Image host, from the system property seriesmate.tmdb.images.url. It ends in "/", so a size
     * such as "w185" and a file path can follow directly.
     */
    public static final String HOST_IMAGES = slash(System.getProperty("seriesmate.tmdb.images.url", "https://image.tmdb.org/t/p/"));

    private static TmdbApi mInstance;
    private final Service mService;

    public interface ApiResultCallback<T> {
        void onResult(Response response, boolean success, T data);
    }

    /**
     * Turns a parsed reply into the callback's value; it runs inside onResponse, so on the main
     * thread, and only for a non-null body.
     */
    private interface Mapper<R, T> {
        T map(R body);
    }

    /**
     * Path values are escaped by Retrofit; season and episode numbers go in as plain ints, e.g.
     * getSeason("1399", 2, cb) asks for tv/1399/season/2.
     */
    interface Service {
        @GET("tv/{id}") Call<TmdbShow> getShow(@Path("id") String id);
        @GET("tv/{id}/season/{season}") Call<TmdbSeason> getSeason(@Path("id") String id, @Path("season") int season);
        @GET("tv/{id}/images") Call<TmdbImages> getShowImages(@Path("id") String id);
        @GET("tv/{id}/season/{season}/images") Call<TmdbImages> getSeasonImages(@Path("id") String id, @Path("season") int season);
        @GET("tv/{id}/season/{season}/episode/{episode}/images") Call<TmdbImages> getEpisodeImages(@Path("id") String id, @Path("season") int season, @Path("episode") int episode);
        @GET("movie/{id}/images") Call<TmdbImages> getMovieImages(@Path("id") String id);
        @GET("tv/{id}/videos") Call<VideoResults> getShowVideos(@Path("id") String id);
        @GET("{type}/{id}/credits") Call<TmdbCredits> getCredits(@Path("type") String type, @Path("id") String id);
        @GET("person/{id}") Call<Person> getPerson(@Path("id") long id);
        @GET("person/{id}/images") Call<TmdbImages> getPersonImages(@Path("id") long id);
        @GET("person/{id}/tv_credits") Call<PeopleTvCredits> getPersonTvCredits(@Path("id") long id);
        @GET("search/tv") Call<ShowResults> searchShows(@Query("page") int page, @Query("query") String query, @Query("language") String language);
    }

    /**
     * The "results" list of a videos reply.
     */
    static class VideoResults {
        /**
         * If the reply has no "results" key, Gson leaves this initial empty list in place, so
         * getShowVideos does not hand out null for that case.
         */
        @SerializedName("results")
        List<Video> results = new ArrayList<>();
    }

    static String slash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Synchronized so two threads asking at once get the same instance and one Retrofit client.
     */
    public static synchronized TmdbApi getInstance() {
        if (mInstance == null) {
            mInstance = new TmdbApi();
        }
        return mInstance;
    }

    private TmdbApi() {
        // newBuilder copies the shared settings, so this interceptor is added to TMDb's client
        // only and not to Helper.clientCacheBuilder.
        OkHttpClient client = Helper.clientCacheBuilder.build().newBuilder().addInterceptor(chain -> {
            // Read per request, so a key the app changes later is used at once; a null key sends
            // the request without api_key.
            String key = APIManager.getInstance().getAppInterface().getTmdbApiKey();
            HttpUrl url = chain.request().url();
            if (key != null) {
                url = url.newBuilder().addQueryParameter("api_key", key).build();
            }
            // The request is rebuilt with the new URL; its method, headers and body stay as they
            // were.
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        mService = new Retrofit.Builder()
                .baseUrl(slash(System.getProperty("seriesmate.tmdb.url", "https://api.themoviedb.org/3/")))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(TmdbHelper.getGsonBuilder().create()))
                .build().create(Service.class);
    }

    /**
     * Sends the call and hands the mapped body to cb. Returned so the caller can cancel it.
     */
    private <R, T> Call enqueue(Call<R> call, final Mapper<R, T> mapper, final ApiResultCallback<T> cb) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // A null cb still sends the request; its reply is simply dropped.
                if (cb != null) {
                    // A 2xx with no body is reported as failure together with the response, the
                    // same as an error status.
                    if (response.isSuccessful() && response.body() != null) {
                        cb.onResult(response, true, mapper.map(response.body()));
                    } else {
                        cb.onResult(response, false, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                if (cb != null) {
                    cb.onResult(null, false, null);
                }
            }
        });
        return call;
    }

    public Call getShow(String tvId, ApiResultCallback<TmdbShow> cb) {
        // Identity mappers hand the parsed body through unchanged.
        return enqueue(mService.getShow(tvId), body -> body, cb);
    }

    public Call getSeason(String tvId, int season, ApiResultCallback<TmdbSeason> cb) {
        return enqueue(mService.getSeason(tvId, season), body -> body, cb);
    }

    public Call getShowImages(String tvId, ApiResultCallback<TmdbImages> cb) {
        return enqueue(mService.getShowImages(tvId), body -> body, cb);
    }

    public Call getSeasonImages(String tvId, int season, ApiResultCallback<TmdbImages> cb) {
        return enqueue(mService.getSeasonImages(tvId, season), body -> body, cb);
    }

    public Call getEpisodeImages(String tvId, int season, int episode, ApiResultCallback<TmdbImages> cb) {
        return enqueue(mService.getEpisodeImages(tvId, season, episode), body -> body, cb);
    }

    public Call getMovieImages(String movieId, ApiResultCallback<TmdbImages> cb) {
        return enqueue(mService.getMovieImages(movieId), body -> body, cb);
    }

    public Call getShowVideos(String tvId, ApiResultCallback<List<Video>> cb) {
        return enqueue(mService.getShowVideos(tvId), body -> body.results, cb);
    }

    /**
     * Cast first, then crew; crew members are marked with setIsCrew(true).
     */
    public Call getCredits(Values.ITEM type, String id, ApiResultCallback<List<Person>> cb) {
        // Every type other than MOVIE, including SEASON, EPISODE and ALL, asks for tv credits.
        return enqueue(mService.getCredits(type == Values.ITEM.MOVIE ? "movie" : "tv", id), body -> {
            // The cast list is copied before crew are appended, so the reply's own list is left as
            // it was; 3 cast and 2 crew give 5 people, with the crew at indexes 3 and 4.
            List<Person> people = new ArrayList<>(body.getCasts());
            for (Person person : body.getCrews()) {
                person.setIsCrew(true);
                people.add(person);
            }
            return people;
        }, cb);
    }

    public Call getPerson(long personId, ApiResultCallback<Person> cb) {
        return enqueue(mService.getPerson(personId), body -> body, cb);
    }

    public Call getPersonImages(long personId, ApiResultCallback<List<ProfilePicture>> cb) {
        // Only the profile images of the reply are passed on.
        return enqueue(mService.getPersonImages(personId), TmdbImages::getProfiles, cb);
    }

    /**
     * The shows the person played in, then those they worked on, marked with setAsCrew(true).
     */
    public Call getPersonTvCredits(long personId, ApiResultCallback<List<Show>> cb) {
        return enqueue(mService.getPersonTvCredits(personId), body -> {
            List<Show> shows = new ArrayList<>();
            // Each credit becomes a new Show through convertToGenericShow, so its Trakt id is 0
            // and its images are TMDb URLs.
            for (TmdbShow show : body.getCasts()) {
                shows.add(show.convertToGenericShow());
            }
            for (TmdbShow show : body.getCrews()) {
                Show crew = show.convertToGenericShow();
                crew.setAsCrew(true);
                shows.add(crew);
            }
            return shows;
        }, cb);
    }

    public Call searchShows(int page, String query, String language, ApiResultCallback<List<Show>> cb) {
        // An empty or null language is sent as null, so Retrofit leaves the parameter out; the
        // page number is sent as given.
        return enqueue(mService.searchShows(page, query, TextUtils.isEmpty(language) ? null : language),
                ShowResults::getShows, cb);
    }
}
