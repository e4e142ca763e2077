/*
 * Stores the Trakt sign-in tokens and per-category last-activity times in one private
 * SharedPreferences file. Every timestamp goes through setTime, which stores epoch milliseconds or
 * removes the key on null, and is read through getTime, which returns 0 for a missing key.
 * saveLastActivities fills the grid of section-prefix plus field keys from one LastActivities
 * reply, resetLastActivities clears that same grid, and the typed getters and setters read or
 * overwrite single cells of it. Writes use apply, so they reach disk asynchronously but later
 * reads in the same process already see them.
 */
package com.dordabex.apihelper.api.trakt;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordabex.apihelper.api.trakt.entities.LastActivities;
import com.dordabex.apihelper.api.trakt.entities.LastActivitiesGeneric;

import org.joda.time.DateTime;

/**
 * The Trakt tokens and the last-activity timestamps, kept in SharedPreferences. Timestamps are
 * epoch milliseconds; an unset one reads as 0, so the next check updates.
 */
public class TraktPreferences {

    /**
     * Name of the preferences file; every member of this class reads and writes only this file.
     */
    private static final String PREFS = "trakt_preferences";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    /**
     * Holds the millis of the last token save; an absent key means no token was saved or the user
     * signed out.
     */
    private static final String TOKEN_RENEW_AT = "token_renew_at";
    private static final String CUSTOM_LISTS_UPDATED_AT = "lists_updated_at";
    /**
     * Order matters: index i must match the i-th section built in saveLastActivities (movies,
     * episodes, seasons, shows). A prefix joined to a field forms a key, e.g. "movies_" +
     * "rated_at" gives "movies_rated_at", the same literal the typed accessors use.
     */
    private static final String[] ACTIVITY_KEYS = {"movies_", "episodes_", "seasons_", "shows_"};
    /**
     * Four prefixes times these five fields give the 20 activity keys that resetLastActivities
     * removes.
     */
    private static final String[] ACTIVITY_FIELDS = {"collected_at", "hidden_at", "rated_at", "watched_at", "watchlisted_at"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long getTime(Context context, String key) {
        // Default 0 makes an unset time older than any stored date after 1970, so a comparison
        // against a server time calls for an update.
        return prefs(context).getLong(key, 0);
    }

    /**
     * A null date removes the timestamp.
     */
    private static void setTime(Context context, String key, DateTime date) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (date == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, date.getMillis());
        }
        // Each setTime call applies its own editor, so saveLastActivities issues up to 21 separate
        // applies (4 sections x 5 fields + lists).
        editor.apply();
    }

    public static String getAccessTokenPreference(Context context) {
        // Callers get "" rather than null when nothing is stored.
        return prefs(context).getString(ACCESS_TOKEN, "");
    }

    public static String getRefreshTokenPreference(Context context) {
        return prefs(context).getString(REFRESH_TOKEN, "");
    }

    /**
     * When the stored token was last saved, or null when there is none.
     */
    public static DateTime getLastTokenRenewAt(Context context) {
        long time = getTime(context, TOKEN_RENEW_AT);
        // 0 doubles as the absent marker, so a stored value of exactly 0 would also read as null.
        return time == 0 ? null : new DateTime(time);
    }

    /**
     * Empty tokens sign out and also clear the renew time.
     */
    public static void saveAccessTokenToPreferences(Context context, String accessToken, String refreshToken) {
        // Tokens are written first in their own apply; passing null to putString is equivalent to
        // removing the key, so the getters then return "".
        prefs(context).edit().putString(ACCESS_TOKEN, accessToken).putString(REFRESH_TOKEN, refreshToken).apply();
        // Only the access token decides: non-empty stamps now, while null or empty removes the key
        // so getLastTokenRenewAt returns null; an empty refresh token alone does not clear it.
        setTime(context, TOKEN_RENEW_AT, accessToken == null || accessToken.isEmpty() ? null : new DateTime());
    }

    /**
     * Clears every stored timestamp, so the next sync fetches everything.
     */
    public static void resetLastActivities(Context context) {
        // Queues the lists key and all 20 activity keys on one editor so a single apply clears
        // them together.
        SharedPreferences.Editor editor = prefs(context).edit().remove(CUSTOM_LISTS_UPDATED_AT);
        for (String type : ACTIVITY_KEYS) {
            for (String field : ACTIVITY_FIELDS) {
                editor.remove(type + field);
            }
        }
        editor.apply();
    }

    public static void saveLastActivities(Context context, LastActivities activities) {
        // Order must match ACTIVITY_KEYS, e.g. sections[2] (seasons) writes the "seasons_" keys.
        LastActivitiesGeneric[] sections = {activities.getMovies(), activities.getEpisodes(),
                activities.getSeasons(), activities.getShows()};
        for (int i = 0; i < sections.length; i++) {
            // A missing section leaves its five stored times untouched, whereas inside a present
            // section a null date removes that key through setTime.
            if (sections[i] == null) continue;
            setTime(context, ACTIVITY_KEYS[i] + "collected_at", sections[i].getCollectedAt());
            setTime(context, ACTIVITY_KEYS[i] + "hidden_at", sections[i].getHiddenAt());
            setTime(context, ACTIVITY_KEYS[i] + "rated_at", sections[i].getRatedAt());
            setTime(context, ACTIVITY_KEYS[i] + "watched_at", sections[i].getWatchedAt());
            setTime(context, ACTIVITY_KEYS[i] + "watchlisted_at", sections[i].getWatchlistedAt());
        }
        // Likewise a missing lists part keeps the stored lists time.
        if (activities.getLists() != null) {
            setTime(context, CUSTOM_LISTS_UPDATED_AT, activities.getLists().getUpdatedAt());
        }
    }

    /**
     * Returns raw millis, 0 when unset, unlike getLastTokenRenewAt, which maps 0 to null.
     */
    public static long getCustomListsUpdatedAt(Context context) {
        return getTime(context, CUSTOM_LISTS_UPDATED_AT);
    }

    public static void setCustomListsUpdatedAt(Context context, DateTime date) {
        setTime(context, CUSTOM_LISTS_UPDATED_AT, date);
    }

    public static long getMoviesActivityLastCollected(Context context) {
        return getTime(context, "movies_collected_at");
    }

    public static void setMoviesActivityLastCollected(Context context, DateTime date) {
        // Passing null removes the key, so the getter returns 0 again.
        setTime(context, "movies_collected_at", date);
    }

    public static long getEpisodesActivityLastCollected(Context context) {
        return getTime(context, "episodes_collected_at");
    }

    public static void setEpisodesActivityLastCollected(Context context, DateTime date) {
        setTime(context, "episodes_collected_at", date);
    }

    public static long getMoviesActivityLastHidden(Context context) {
        return getTime(context, "movies_hidden_at");
    }

    public static long getShowsActivityLastHidden(Context context) {
        return getTime(context, "shows_hidden_at");
    }

    public static void setShowsActivityLastHidden(Context context, DateTime date) {
        setTime(context, "shows_hidden_at", date);
    }

    public static long getMoviesActivityLastRated(Context context) {
        return getTime(context, "movies_rated_at");
    }

    public static void setMoviesActivityLastRated(Context context, DateTime date) {
        setTime(context, "movies_rated_at", date);
    }

    public static long getEpisodesActivityLastRated(Context context) {
        return getTime(context, "episodes_rated_at");
    }

    public static void setEpisodesActivityLastRated(Context context, DateTime date) {
        setTime(context, "episodes_rated_at", date);
    }

    public static long getSeasonsActivityLastRated(Context context) {
        return getTime(context, "seasons_rated_at");
    }

    public static void setSeasonsActivityLastRated(Context context, DateTime date) {
        setTime(context, "seasons_rated_at", date);
    }

    public static long getShowsActivityLastRated(Context context) {
        return getTime(context, "shows_rated_at");
    }

    public static void setShowsActivityLastRated(Context context, DateTime date) {
        setTime(context, "shows_rated_at", date);
    }

    /**
     * Reads the key saveLastActivities fills from the movies section's watched time; 0 until a
     * sync or the setter stores one.
     */
    public static long getMoviesActivityLastWatched(Context context) {
        return getTime(context, "movies_watched_at");
    }

    public static void setMoviesActivityLastWatched(Context context, DateTime date) {
        setTime(context, "movies_watched_at", date);
    }

    public static long getEpisodesActivityLastWatched(Context context) {
        return getTime(context, "episodes_watched_at");
    }

    public static void setEpisodesActivityLastWatched(Context context, DateTime date) {
        setTime(context, "episodes_watched_at", date);
    }

    public static long getMoviesActivityLastWatchListed(Context context) {
        return getTime(context, "movies_watchlisted_at");
    }

    public static void setMoviesActivityLastWatchListed(Context context, DateTime date) {
        setTime(context, "movies_watchlisted_at", date);
    }

    public static long getEpisodesActivityLastWatchlisted(Context context) {
        return getTime(context, "episodes_watchlisted_at");
    }

    public static void setEpisodesActivityLastWatchlisted(Context context, DateTime date) {
        setTime(context, "episodes_watchlisted_at", date);
    }

    public static long getSeasonsActivityLastWatchlisted(Context context) {
        return getTime(context, "seasons_watchlisted_at");
    }

    public static void setSeasonsActivityLastWatchlisted(Context context, DateTime date) {
        setTime(context, "seasons_watchlisted_at", date);
    }

    public static long getShowsActivityLastWatchlisted(Context context) {
        return getTime(context, "shows_watchlisted_at");
    }

    /**
     * Same key saveLastActivities writes for the shows section, so whichever path runs last wins.
     */
    public static void setShowsActivityLastWatchlisted(Context context, DateTime date) {
        setTime(context, "shows_watchlisted_at", date);
    }
}
