/*
 * Wraps the Trakt endpoints the app uses behind one lazily built singleton: sign-in, user data,
 * sync lists, show and episode lookups, hidden items, custom lists, comments and check-in. Each
 * public method takes a Retrofit call from Service and hands it to enqueue with a Mapper that
 * reshapes the parsed reply. The Mapper unwraps entry objects, flags items with the list they came
 * from, or stamps fetched seasons and episodes with their show id. Headers are added by an
 * interceptor as each request leaves. It reads the client id from APIManager and the token from
 * TraktPreferences, so sign-in and sign-out take effect without rebuilding the client.
 */
package com.dordabex.apihelper.api.trakt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.AppInterface;
import com.dordabex.apihelper.api.Helper;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.CheckinBody;
import com.dordabex.apihelper.api.trakt.entities.Comment;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.LastActivities;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.PostBodyTraktItems;
import com.dordabex.apihelper.api.trakt.entities.PostComment;
import com.dordabex.apihelper.api.trakt.entities.PostCustomList;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Settings;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.Stats;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.apihelper.api.trakt.entities.Token;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.apihelper.api.trakt.entities.TrendingShow;
import com.dordabex.apihelper.api.trakt.entities.UserTraktItem;
import com.dordabex.apihelper.api.trakt.entities.WatchingResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls the Trakt API v2. The base URL comes from the system property seriesmate.trakt.url. Every
 * request carries trakt-api-version 2, the client id as trakt-api-key and, once signed in, the
 * stored token as "Authorization: Bearer". Results reach the callback on the main thread: a
 * network failure gives (null, false, null), an error status (response, false, null), so a 401
 * can be seen, and any 2xx (response, true, body), with a null body for 204. Each method returns
 * its Call so the caller can cancel it.
 */
public class TraktApi {

    private static TraktApi mInstance;
    private final Service mService;

    public interface ApiResultCallback<T> {
        void onResult(Response response, boolean success, T data);
    }

    /**
     * ADD posts to the list itself and REMOVE to its /remove path; see sync.
     */
    public enum SyncType { ADD, REMOVE }

    /**
     * Runs inside onResponse, so on the main thread, and only for a non-null body.
     */
    private interface Mapper<R, T> {
        T map(R body);
    }

    /**
     * Path values marked encoded=true are inserted as given, so a value such as "history/remove"
     * or "/shows" keeps its slashes instead of being escaped to %2F; all other path values are
     * escaped.
     */
    interface Service {
        @POST("oauth/token") Call<Token> getAccessToken(@Body Map<String, String> body);
        @GET("users/settings") Call<Settings> getSettings();
        @GET("users/{id}/stats") Call<Stats> getStats(@Path("id") String user);
        @GET("sync/last_activities") Call<LastActivities> getLastActivities();
        @GET("sync/{list}/{type}") Call<List<UserTraktItem>> getSyncItems(@Path("list") String list, @Path("type") String type, @Query("extended") String extended);
        @POST("sync/{list}") Call<SyncResponse> sync(@Path(value = "list", encoded = true) String list, @Body PostBodyTraktItems body);
        @GET("shows/{id}/progress/{type}") Call<Progress> getProgress(@Path("id") String showId, @Path("type") String type, @Query("hidden") boolean hidden, @Query("specials") boolean specials, @Query("count_specials") boolean countSpecials);
        @GET("shows/{id}") Call<Show> getShow(@Path("id") String showId, @Query("extended") String extended);
        @GET("shows/{id}/seasons") Call<List<Season>> getSeasons(@Path("id") String showId, @Query("extended") String extended);
        @GET("shows/{id}/seasons/{season}") Call<List<Episode>> getSeason(@Path("id") String showId, @Path("season") int season, @Query("translations") String language, @Query("extended") String extended);
        @GET("shows/{id}/seasons/{season}/episodes/{episode}") Call<Episode> getEpisode(@Path("id") String showId, @Path("season") int season, @Path("episode") int episode, @Query("extended") String extended);
        @GET("shows/{id}/related") Call<List<Show>> getRelatedShows(@Path("id") String showId, @Query("extended") String extended);
        @GET("shows/trending") Call<List<TrendingShow>> getTrendingShows(@Query("page") int page, @Query("limit") int limit, @Query("extended") String extended);
        @GET("shows/popular") Call<List<Show>> getPopularShows(@Query("page") int page, @Query("limit") int limit, @Query("extended") String extended);
        @GET("shows/anticipated") Call<List<TrendingShow>> getAnticipatedShows(@Query("page") int page, @Query("limit") int limit, @Query("extended") String extended);
        @GET("recommendations/shows") Call<List<Show>> getRecommendedShows(@Query("limit") int limit, @Query("extended") String extended);
        @GET("search/tmdb/{id}") Call<List<UserTraktItem>> tmdbIdLookup(@Path("id") long tmdbId, @Query("type") String type, @Query("extended") String extended);
        @GET("users/hidden/{section}") Call<List<UserTraktItem>> getHiddenItems(@Path("section") String section, @Query("type") String type, @Query("page") int page, @Query("limit") int limit, @Query("extended") String extended);
        @POST("users/hidden/{section}") Call<SyncResponse> addHiddenItems(@Path("section") String section, @Body PostBodyTraktItems body);
        @GET("users/{id}/lists") Call<List<CustomList>> getLists(@Path("id") String user);
        @GET("users/{id}/lists/{list}/items{type}") Call<List<UserTraktItem>> getListItems(@Path("id") String user, @Path("list") String list, @Path(value = "type", encoded = true) String type, @Query("extended") String extended);
        @POST("users/me/lists") Call<CustomList> createList(@Body PostCustomList body);
        @PUT("users/me/lists/{list}") Call<CustomList> updateList(@Path("list") String list, @Body PostCustomList body);
        @DELETE("users/me/lists/{list}") Call<Void> deleteList(@Path("list") String list);
        @POST("users/me/lists/{list}/items{remove}") Call<SyncResponse> changeListItems(@Path("list") String list, @Path(value = "remove", encoded = true) String remove, @Body PostBodyTraktItems body);
        @GET("{item}/comments/{sort}") Call<List<Comment>> getComments(@Path(value = "item", encoded = true) String item, @Path("sort") String sort);
        @POST("comments") Call<Comment> postComment(@Body PostComment body);
        @POST("checkin") Call<WatchingResponse> checkin(@Body CheckinBody body);
    }

    /**
     * Synchronized so concurrent first calls share one instance and one client.
     */
    public static synchronized TraktApi getInstance() {
        if (mInstance == null) {
            mInstance = new TraktApi();
        }
        return mInstance;
    }

    private TraktApi() {
        // newBuilder copies the shared settings, so the Trakt interceptor stays off
        // Helper.clientCacheBuilder and off the clients built from it later.
        OkHttpClient client = Helper.clientCacheBuilder.build().newBuilder().addInterceptor(chain -> {
            // header replaces any value of that name already on the request rather than adding a
            // second one.
            Request.Builder request = chain.request().newBuilder().header("trakt-api-version", "2");
            String clientId = APIManager.getInstance().getAppInterface().getTraktClientId();
            // A null client id leaves trakt-api-key off rather than sending an empty header.
            if (clientId != null) {
                request.header("trakt-api-key", clientId);
            }
            // Read from preferences on each request, so a token saved after sign-in is used by the
            // next call; a null or empty token sends the request unauthenticated.
            String token = TraktPreferences.getAccessTokenPreference(APIManager.getInstance().getContext());
            if (!TextUtils.isEmpty(token)) {
                request.header("Authorization", "Bearer " + token);
            }
            return chain.proceed(request.build());
        }).build();
        // Retrofit needs a base URL ending in "/", so one is added when the property lacks it.
        String url = System.getProperty("seriesmate.trakt.url", "https://api.trakt.tv/");
        mService = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(TraktHelper.getGsonBuilder().create()))
                .build().create(Service.class);
    }

    private <R, T> Call enqueue(Call<R> call, final Mapper<R, T> mapper, final ApiResultCallback<T> cb) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // A null cb still sends the request; only the reply is dropped.
                if (cb != null) {
                    // Unlike TmdbApi, any 2xx is success even without a body; the mapper is
                    // skipped and data is null, which is how deleteCustomList reports a 204.
                    if (response.isSuccessful()) {
                        cb.onResult(response, true, response.body() == null ? null : mapper.map(response.body()));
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
        // Returning the call lets the caller cancel it; a cancelled call reports through
        // onFailure, so cb then gets (null, false, null).
        return call;
    }

    /**
     * "" (not extended) becomes null, so the query parameter is left out.
     */
    private static String extended(boolean extended) {
        String value = TraktHelper.getExtendedParameter(extended);
        return value.isEmpty() ? null : value;
    }

    /**
     * The items of user lists, with the dates of each entry copied onto the item.
     */
    private static List<TraktItem> toItems(List<UserTraktItem> entries) {
        // Shared by the sync, hidden, list and TMDb lookup replies, which all arrive as entries
        // wrapping an item.
        List<TraktItem> items = new ArrayList<>();
        // Entries without an item are skipped, and the rest keep the reply's order.
        for (UserTraktItem entry : entries) {
            TraktItem item = entry.getItem();
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Marks the items of one of the user's sync lists as in that list: DatabaseManager.saveItem
     * stores a new item with the flags it arrives with.
     */
    private static List<TraktItem> inList(List<TraktItem> items, Values.DATASOURCE source) {
        // Sets the flag in place on the parsed objects and returns the same list. Every source
        // other than COLLECTION and WATCHEDLIST, so WATCHLIST and also RATED, sets the watchlist
        // flag.
        for (TraktItem item : items) {
            if (source == Values.DATASOURCE.COLLECTION) {
                item.setInCollection(true);
            } else if (source == Values.DATASOURCE.WATCHEDLIST) {
                item.setInWatchedlist(true);
            } else {
                item.setInWatchlist(true);
            }
        }
        return items;
    }

    private static List<Show> toShows(List<TrendingShow> entries) {
        List<Show> shows = new ArrayList<>();
        for (TrendingShow entry : entries) {
            // Trending and anticipated replies wrap each show in an entry; entries without a show
            // are dropped.
            if (entry.getShow() != null) {
                shows.add(entry.getShow());
            }
        }
        return shows;
    }

    private static String listId(CustomList list) {
        // The slug is preferred in the list's URL; with an empty slug and Trakt id 42 the path
        // segment is "42".
        return TextUtils.isEmpty(list.getIds().getSlug()) ? String.valueOf(list.getIds().getTrakt()) : list.getIds().getSlug();
    }

    /**
     * Episodes fetched for a show get its id, their dates and their key.
     */
    private static void setShowId(List<Episode> episodes, String showId) {
        // A null list is accepted and left alone, so callers can pass a season's episodes without
        // checking.
        if (episodes != null) {
            for (Episode episode : episodes) {
                episode.setShowId(showId);
                episode.updateDates();
                episode.updatePrimaryKey();
            }
        }
    }

    /**
     * Exchanges an authorization code, or a refresh token when isRefresh is set, for a token.
     */
    public Call getAccessToken(String code, boolean isRefresh, ApiResultCallback<Token> cb) {
        AppInterface app = APIManager.getInstance().getAppInterface();
        Map<String, String> body = new HashMap<>();
        // The same value goes under "code" or "refresh_token", and grant_type follows the flag:
        // isRefresh true sends refresh_token=value with grant_type=refresh_token.
        body.put(isRefresh ? "refresh_token" : "code", code);
        // Client id, secret and redirect URL are read from the app interface at call time.
        body.put("client_id", app.getTraktClientId());
        body.put("client_secret", app.getTraktClientSecret());
        body.put("redirect_uri", app.getTraktRedirectUrl());
        body.put("grant_type", isRefresh ? "refresh_token" : "authorization_code");
        return enqueue(mService.getAccessToken(body), data -> data, cb);
    }

    public Call getSettings(ApiResultCallback<Settings> cb) {
        return enqueue(mService.getSettings(), data -> data, cb);
    }

    public Call getStats(String username, ApiResultCallback<Stats> cb) {
        return enqueue(mService.getStats(username), data -> data, cb);
    }

    public Call getLastActivities(ApiResultCallback<LastActivities> cb) {
        return enqueue(mService.getLastActivities(), data -> data, cb);
    }

    public Call getCollection(Values.ITEM type, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        // The reply's entries are unwrapped by toItems and flagged by inList, so each item arrives
        // marked as collected.
        return enqueue(mService.getSyncItems("collection", TraktHelper.getItemTypeParameter(type), extended(extended)), data -> inList(toItems(data), Values.DATASOURCE.COLLECTION), cb);
    }

    public Call getWatchedlist(Values.ITEM type, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        return enqueue(mService.getSyncItems("watched", TraktHelper.getItemTypeParameter(type), extended(extended)), data -> inList(toItems(data), Values.DATASOURCE.WATCHEDLIST), cb);
    }

    public Call getWatchlist(Values.ITEM type, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        return enqueue(mService.getSyncItems("watchlist", TraktHelper.getItemTypeParameter(type), extended(extended)), data -> inList(toItems(data), Values.DATASOURCE.WATCHLIST), cb);
    }

    /**
     * The user's rating of each entry is copied onto its item.
     */
    public Call getRatings(Values.ITEM type, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        // Each rated item also gets the favourites flag set, and entries without an item are
        // dropped.
        return enqueue(mService.getSyncItems("ratings", TraktHelper.getItemTypeParameter(type), extended(extended)), data -> {
            List<TraktItem> items = new ArrayList<>();
            for (UserTraktItem entry : data) {
                TraktItem item = entry.getItem();
                if (item != null) {
                    // The rating sits on the entry, not the item, so it is copied over before the
                    // entry is discarded.
                    item.setUserRating(entry.getRating());
                    item.setInFavorites(true);
                    items.add(item);
                }
            }
            return items;
        }, cb);
    }

    /**
     * Posts the items (all nested under show; an empty list means the whole show) to
     * sync/{list}, or to sync/{list}/remove for REMOVE.
     */
    private Call sync(String list, Show show, List<TraktItem> items, SyncType type, ApiResultCallback<SyncResponse> cb) {
        // With REMOVE the list name gets "/remove", e.g. "history" becomes sync/history/remove;
        // the path is encoded, so the slash survives.
        return enqueue(mService.sync(type == SyncType.REMOVE ? list + "/remove" : list, new PostBodyTraktItems(show, items)), data -> data, cb);
    }

    public Call exportEpisodesOrSeasonRatingsToTrakt(Show show, List<TraktItem> items, SyncType type, ApiResultCallback<SyncResponse> cb) {
        // The four export methods differ only in the sync list name passed here.
        return sync("ratings", show, items, type, cb);
    }

    public Call exportEpisodesCollectionToTrakt(Show show, List<TraktItem> items, SyncType type, ApiResultCallback<SyncResponse> cb) {
        return sync("collection", show, items, type, cb);
    }

    public Call exportEpisodesHistoryToTrakt(Show show, List<TraktItem> items, SyncType type, ApiResultCallback<SyncResponse> cb) {
        return sync("history", show, items, type, cb);
    }

    public Call exportEpisodesOrSeasonWatchlistToTrakt(Show show, List<TraktItem> items, SyncType type, ApiResultCallback<SyncResponse> cb) {
        return sync("watchlist", show, items, type, cb);
    }

    public Call getWatchedProgress(String showId, boolean hidden, boolean specials, boolean countSpecials, ApiResultCallback<Progress> cb) {
        // The type segment is "watched" here and "collection" in getCollectionProgress; the three
        // flags go out as true or false query values.
        return enqueue(mService.getProgress(showId, "watched", hidden, specials, countSpecials), data -> data, cb);
    }

    public Call getCollectionProgress(String showId, boolean hidden, boolean specials, boolean countSpecials, ApiResultCallback<Progress> cb) {
        return enqueue(mService.getProgress(showId, "collection", hidden, specials, countSpecials), data -> data, cb);
    }

    /**
     * The full summary, looked up by the best id the show has (see TraktHelper.getBestTraktItemID).
     */
    public Call getShowSummary(Show show, ApiResultCallback<Show> cb) {
        // Always asks for the extended form, whatever the caller holds.
        return enqueue(mService.getShow(TraktHelper.getBestTraktItemID(show), extended(true)), data -> data, cb);
    }

    /**
     * The seasons, each with showId set and keyed; withEpisodes also fetches their episodes.
     */
    public Call getSeasons(final String showId, boolean extended, boolean withEpisodes, ApiResultCallback<List<Season>> cb) {
        // Builds the extended value: with withEpisodes an empty value becomes "episodes" and a
        // value v becomes "v,episodes"; if the result is empty, null leaves the parameter out.
        String value = TraktHelper.getExtendedParameter(extended);
        if (withEpisodes) {
            value = value.isEmpty() ? "episodes" : value + ",episodes";
        }
        return enqueue(mService.getSeasons(showId, value.isEmpty() ? null : value), data -> {
            for (Season season : data) {
                // Each season is stamped before its episodes, and setShowId accepts a season whose
                // episode list is null.
                season.setShowId(showId);
                season.updateDates();
                season.updatePrimaryKey();
                setShowId(season.getEpisodes(), showId);
            }
            return data;
        }, cb);
    }

    /**
     * The episodes of one season, each with showId set and keyed. A non-empty language also asks
     * for that translation.
     */
    public Call getSeason(final String showId, int season, String language, boolean extended, ApiResultCallback<List<Episode>> cb) {
        // An empty language is sent as null, so no translations parameter goes out.
        return enqueue(mService.getSeason(showId, season, TextUtils.isEmpty(language) ? null : language, extended(extended)), data -> {
            setShowId(data, showId);
            return data;
        }, cb);
    }

    public Call getEpisode(final String showId, int season, int number, boolean extended, ApiResultCallback<Episode> cb) {
        return enqueue(mService.getEpisode(showId, season, number, extended(extended)), data -> {
            // The single episode is wrapped in a one-element list to reuse setShowId; data is
            // non-null because the mapper only runs for a body.
            setShowId(Collections.singletonList(data), showId);
            return data;
        }, cb);
    }

    public Call getSimilarShows(Show show, ApiResultCallback<List<Show>> cb) {
        return enqueue(mService.getRelatedShows(TraktHelper.getBestTraktItemID(show), extended(true)), data -> data, cb);
    }

    public Call getTrendingShows(int page, int limit, boolean extended, ApiResultCallback<List<Show>> cb) {
        // toShows unwraps the trending entries into plain shows.
        return enqueue(mService.getTrendingShows(page, limit, extended(extended)), TraktApi::toShows, cb);
    }

    public Call getPopularShows(int page, int limit, boolean extended, ApiResultCallback<List<Show>> cb) {
        // Popular shows arrive as plain shows, so the body passes through unchanged.
        return enqueue(mService.getPopularShows(page, limit, extended(extended)), data -> data, cb);
    }

    public Call getAnticipatedShows(int page, int limit, boolean extended, ApiResultCallback<List<Show>> cb) {
        return enqueue(mService.getAnticipatedShows(page, limit, extended(extended)), TraktApi::toShows, cb);
    }

    public Call getRecommendationsShows(boolean extended, int limit, ApiResultCallback<List<Show>> cb) {
        // The limit is the only paging value sent for recommendations.
        return enqueue(mService.getRecommendedShows(limit, extended(extended)), data -> data, cb);
    }

    /**
     * The first Trakt item of the given type with that TMDb id, or null when there is none.
     */
    public Call tmdbIdLookup(Values.ITEM type, long tmdbId, boolean extended, ApiResultCallback<TraktItem> cb) {
        // An empty result still counts as success, with null data, so a caller tells "not found"
        // from a failed call by the success flag.
        return enqueue(mService.tmdbIdLookup(tmdbId, TraktHelper.getItemTypeParameterSingular(type), extended(extended)), data -> {
            List<TraktItem> items = toItems(data);
            return items.isEmpty() ? null : items.get(0);
        }, cb);
    }

    public Call getHiddenItems(int page, int limit, Values.ITEM type, Values.HIDDEN_SECTION section, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        // Hidden entries are only unwrapped by toItems; no list flag is set on them.
        return enqueue(mService.getHiddenItems(TraktHelper.getHiddedSection(section), TraktHelper.getItemTypeParameterSingular(type), page, limit, extended(extended)), TraktApi::toItems, cb);
    }

    public Call addHiddenItems(Values.HIDDEN_SECTION section, List<TraktItem> items, ApiResultCallback<SyncResponse> cb) {
        // The items are posted without a show, through the one-argument PostBodyTraktItems
        // constructor.
        return enqueue(mService.addHiddenItems(TraktHelper.getHiddedSection(section), new PostBodyTraktItems(items)), data -> data, cb);
    }

    public Call getTraktLists(String user, ApiResultCallback<List<CustomList>> cb) {
        return enqueue(mService.getLists(user), data -> data, cb);
    }

    /**
     * The items of a user's list, of one type, or of every type for ITEM.ALL. Every caller passes
     * false for the first flag; it does not change the request.
     */
    public Call getTraktListItems(boolean unused, String user, String listId, Values.ITEM type, boolean extended, ApiResultCallback<List<TraktItem>> cb) {
        String path = TraktHelper.getItemTypeParameter(type);
        // A non-empty type becomes a path suffix, e.g. "shows" gives
        // users/{user}/lists/{list}/items/shows; an empty one asks for items with no suffix.
        return enqueue(mService.getListItems(user, listId, path.isEmpty() ? "" : "/" + path, extended(extended)), TraktApi::toItems, cb);
    }

    public Call createCustomList(CustomList list, ApiResultCallback<CustomList> cb) {
        return enqueue(mService.createList(new PostCustomList(list)), data -> data, cb);
    }

    public Call updateCustomList(CustomList list, ApiResultCallback<CustomList> cb) {
        // The list is addressed by listId, so by its slug when it has one, and its fields are sent
        // as a new PostCustomList.
        return enqueue(mService.updateList(listId(list), new PostCustomList(list)), data -> data, cb);
    }

    /**
     * Trakt answers 204 with no body, which counts as success.
     */
    public Call deleteCustomList(CustomList list, ApiResultCallback<Void> cb) {
        return enqueue(mService.deleteList(listId(list)), data -> data, cb);
    }

    /**
     * The item goes in nested under show when one is given; the show itself as item adds the
     * whole show.
     */
    public Call addToTraktList(CustomList list, Show show, TraktItem item, ApiResultCallback<SyncResponse> cb) {
        // An empty remove segment posts to items; removeFromCustomList passes "/remove" to the
        // same endpoint.
        return enqueue(mService.changeListItems(listId(list), "", new PostBodyTraktItems(show, Collections.singletonList(item))), data -> data, cb);
    }

    public Call removeFromCustomList(CustomList list, Show show, TraktItem item, ApiResultCallback<SyncResponse> cb) {
        // Same body as addToTraktList, posted to items/remove.
        return enqueue(mService.changeListItems(listId(list), "/remove", new PostBodyTraktItems(show, Collections.singletonList(item))), data -> data, cb);
    }

    /**
     * Comments of a movie, show, season or episode; seasons and episodes are found through their
     * showId.
     */
    public Call getComments(TraktItem item, Values.COMMENTS_SORT sort, ApiResultCallback<List<Comment>> cb) {
        String path;
        // Any item that is not a Movie, Season or Episode falls through to the shows path.
        if (item instanceof Movie) {
            path = "movies/" + TraktHelper.getBestTraktItemID(item);
        } else if (item instanceof Season) {
            // Seasons and episodes use their stored showId: showId "abc", season 2, episode 3
            // gives shows/abc/seasons/2/episodes/3.
            path = "shows/" + ((Season) item).getShowId() + "/seasons/" + ((Season) item).getNumber();
        } else if (item instanceof Episode) {
            Episode episode = (Episode) item;
            path = "shows/" + episode.getShowId() + "/seasons/" + episode.getSeason() + "/episodes/" + episode.getNumber();
        } else {
            path = "shows/" + TraktHelper.getBestTraktItemID(item);
        }
        // Locale.ENGLISH keeps the sort segment as "newest" or "likes"; under a Turkish locale
        // "LIKES".toLowerCase() would give a dotless ı instead of i.
        return enqueue(mService.getComments(path, sort.name().toLowerCase(Locale.ENGLISH)), data -> data, cb);
    }

    public Call postComment(TraktItem item, String comment, boolean spoiler, ApiResultCallback<Comment> cb) {
        return enqueue(mService.postComment(new PostComment(item, comment, spoiler)), data -> data, cb);
    }

    /**
     * Checks in to the movie or episode of the body; the app version is added when the body has
     * none. Trakt answers 409 while another check-in is still running.
     */
    public Call checkin(CheckinBody body, ApiResultCallback<WatchingResponse> cb) {
        // Only a null version is filled in, and it is written into the caller's body object
        // itself.
        if (body.appVersion == null) {
            body.appVersion = APIManager.getInstance().getAppInterface().getAppVersion();
        }
        return enqueue(mService.checkin(body), data -> data, cb);
    }
}
