/*
 * Reads and writes the app's settings in the default SharedPreferences. Most values are kept under
 * keys taken from string resources; a few bookkeeping values use literal keys. Each getter
 * supplies its own default, so a value that was never written reads as that default, and several
 * setter and getter pairs share a key. Setters mostly use apply, which returns at once and writes
 * in the background; setAutoDarkTheme uses commit instead. Null contexts are handled method by
 * method: some return a default or do nothing, some fall back to the application context, and the
 * rest dereference the context directly.
 */
package com.dordabex.seriesmate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.sync.TraktUpdaterManager.SyncStatus;

import io.realm.Sort;

public class PreferenceUtils {

    /**
     * Stored as an int color. When absent, the fixed hex default is parsed on each call.
     */
    public static int getCalendarWidgetColor(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.settings_key_theme_color_widget_calendar), Color.parseColor("#C41915"));
    }

    /**
     * Literal key shared with setUsername; returns an empty string when never set.
     */
    public static String getUsername(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("username", "");
    }

    /**
     * Reads through the application context, not a caller's. Shows and seasons default to
     * GRID_SIMPLE and episodes to LIST_SIMPLE; any item type outside the three cases keeps
     * GRID_SIMPLE.
     */
    public static ViewMode getViewMode(final Values.ITEM viewType) {
        final Context context = SeriesMateApp.getAppContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String viewMode = "GRID_SIMPLE";

        switch(viewType) {
            case SHOW:
                viewMode = preferences.getString(context.getString(R.string.settings_key_view_mode_shows), viewMode);
                break;

            case SEASON:
                viewMode = preferences.getString(context.getString(R.string.settings_key_view_mode_seasons), viewMode);
                break;

            case EPISODE:
                viewMode = preferences.getString(context.getString(R.string.settings_key_view_mode_episodes), "LIST_SIMPLE");
                break;
        }

        // The stored name is turned back into a ViewMode here; setViewMode writes names under the
        // same keys.
        return ViewMode.fromName(viewMode);
    }

    /**
     * Of the three widget sources, only the watched list is included by default.
     */
    public static boolean isWidgetIncludeCollection(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_widget_include_collection), false);
    }

    public static boolean isWidgetIncludeWatchedlist(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_widget_include_watchedlist), true);
    }

    public static boolean isWidgetIncludeWatchlist(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_widget_include_watchlist), false);
    }

    /**
     * With no application context yet, this answers true, which matches the stored default, so
     * specials stay hidden either way.
     */
    public static boolean isHideSpecials() {
        if (SeriesMateApp.getAppContext() == null) {
            return true;
        }

        return PreferenceManager.getDefaultSharedPreferences(SeriesMateApp.getAppContext())
                .getBoolean(SeriesMateApp.getAppContext().getString(R.string.settings_key_hide_specials), true);
    }

    public static boolean isAmoledTheme(final Context context) {
        // A null context reads as off, here and in isAutoDarkTheme.
        if (context == null) {
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_theme_amoled), false);
    }

    public static boolean isAutoDarkTheme(final Context context) {
        if (context == null) {
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_theme_auto_dark), false);
    }

    public static boolean isFullscreen(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_fullscreen), false);
    }

    public static boolean isNotificationSound(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // True only when SeriesMateApp.isTabletLayout() is true and the stored flag, on by
        // default, is set. The same gate applies to vibration and to the enable switch.
        return SeriesMateApp.isTabletLayout() && settings
                .getBoolean(context.getString(R.string.settings_key_notification_sound), true);
    }

    public static boolean isNotificationVibrate(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return SeriesMateApp.isTabletLayout() && settings
                .getBoolean(context.getString(R.string.settings_key_notification_vibrate), true);
    }

    public static boolean isWhiteTheme(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_theme_white), false);
    }

    /**
     * Inverts a flag that defaults to true, so this returns false until the user stores false.
     */
    public static boolean isCalendarWidgetNotWhite(final Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_theme_white_widget_calendar), true);
    }

    public static void setAmoledTheme(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_theme_amoled), value);
        editor.apply();
    }

    public static void setAutoDarkTheme(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_theme_auto_dark), value);
        // commit writes synchronously and returns only after the disk write, unlike the apply used
        // by the other setters.
        editor.commit();
    }

    public static void setWhiteTheme(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_theme_white), value);
        editor.apply();
    }

    public static void setLastShowsSync(Context context, long time) {
        // Null contexts are ignored; getLastShowsSync then answers 0 if nothing was ever stored.
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // Literal key, read back by getLastShowsSync.
        editor.putLong("last_shows_sync", time);
        editor.apply();
    }

    /**
     * When the background sync job last started; a literal key, like "last_shows_sync".
     */
    public static void setLastSyncTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_sync_time", time).apply();
    }

    /**
     * Writes through the application context and does nothing before that context exists. The key
     * is the one isNotificationsEnabled reads.
     */
    public static void setNotificationsEnabled(boolean value) {
        if (SeriesMateApp.getAppContext() == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(SeriesMateApp.getAppContext())
                .edit();
        editor.putBoolean(SeriesMateApp.getAppContext().getString(R.string.settings_key_notification_enable), value);
        editor.apply();
    }

    public static void setNotificationCount(Context context, int num) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Literal key, read by getNotificationCount with a default of 0.
        editor.putInt("num_notifications", num);
        editor.apply();
    }

    public static void setShareImdbLink(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_share_imdb_link), value);
        editor.apply();
    }

    public static void setShareTraktLink(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_share_trakt_link), value);
        editor.apply();
    }

    public static void setShowBigAdd(Context context, boolean enable) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.preferences_key_show_big_add), enable);
        editor.apply();
    }

    public static void setTraktSortCustomLists(Context context, boolean enable) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_trakt_sort_custom_lists), enable);
        editor.apply();
    }

    public static void setEpisodesSortOrder(Context context, Sort sort) {
        if (context == null) {
            // A null context is replaced by the application context; the seasons setter and both
            // sort getters do the same.
            context = SeriesMateApp.getAppContext();
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        // Stored as the enum ordinal, which getEpisodesSortOrder uses to index Sort.values().
        // Reordering Sort's constants would change what saved values mean.
        editor.putInt(context.getString(R.string.settings_key_sort_episodes_order), sort.ordinal());
        editor.apply();
    }

    public static void setSeasonsSortOrder(Context context, Sort sort) {
        if (context == null) {
            context = SeriesMateApp.getAppContext();
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putInt(context.getString(R.string.settings_key_sort_seasons_order), sort.ordinal());
        editor.apply();
    }

    /**
     * Animations are on unless the user turns them off.
     */
    public static boolean isAnimationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_animations), true);
    }

    /** A literal key, like "last_shows_sync"; off unless stored */
    public static boolean isRevealDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reveal_disabled", false);
    }

    /** The system's "remove animations": animator duration scale 0 */
    public static boolean isReducedMotionEnabled(Context context) {
        // An unset scale reads as 1, so only an explicit 0 counts.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    /**
     * Pairs with isSplashscreenShown, which reads false until this stores true.
     */
    public static void setSplashscreenShown(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(context.getString(R.string.settings_key_splashscreen_shown), value);
        editor.apply();
    }

    public static boolean isSplashscreenShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_splashscreen_shown), false);
    }

    public static boolean isNotificationsEnabled(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return SeriesMateApp.isTabletLayout() && settings
                .getBoolean(context.getString(R.string.settings_key_notification_enable), true);
    }

    public static void setSyncStatus(SyncStatus status) {
        if (SeriesMateApp.getAppContext() == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(SeriesMateApp.getAppContext())
                .edit();
        // Stored with toString and read back with valueOf, so the round trip holds only while
        // SyncStatus's toString returns the constant name.
        editor.putString("sync_status", status.toString());
        editor.apply();
    }

    public static void setViewMode(final Context context,
                                   final Values.ITEM viewType) {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The next mode comes from the current stored one through ViewMode.nextMode, so each call
        // advances one step. The write goes under the same key that getViewMode reads.
        final Enum<?> newViewMode = ViewMode.nextMode(viewType, getViewMode(viewType));

        // An item type outside the three cases leaves the editor empty, so apply writes nothing.
        switch(viewType) {
            case SHOW:
                editor.putString(context.getString(R.string.settings_key_view_mode_shows),
                        newViewMode.toString());
                break;

            case SEASON:
                editor.putString(context.getString(R.string.settings_key_view_mode_seasons),
                        newViewMode.toString());
                break;

            case EPISODE:
                editor.putString(context.getString(R.string.settings_key_view_mode_episodes),
                        newViewMode.toString());
                break;
        }

        editor.apply();
    }

    public static void saveThemeColor(final Context context, final String color) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Saved as the raw string; getThemeColor parses it and falls back to a default when
        // parsing fails.
        editor.putString(context.getString(R.string.settings_key_theme_color),
                color);
        editor.apply();
    }

    public static String getLanguage(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_language), "");
    }

    public static void setUsername(final Context context,
                                   final String username) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("username", username);
        editor.apply();
    }

    /**
     * Background sync and native ads are both off unless stored.
     */
    public static boolean isTraktBackgroundSync(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_trakt_background_sync), false);
    }

    public static boolean isUseNativeAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_use_native_ads), false);
    }

    public static int getCalendarWidgetOpacity(final Context context) {
        final int opacity = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.settings_key_opacity_widget_calendar), 90);
        // Out-of-range values are replaced, not clamped: 150 and -1 both give 90, while 0 and 100
        // pass unchanged.
        return (opacity <= 100 && opacity >= 0) ? opacity : 90;
    }

    public static int getDefaultTab(final Context context) {
        // This list preference stores numbers as strings, and "-1" marks an unset value.
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_default_tab), "-1");

        if (value.equals("-1")) {
            // The unset marker is replaced by the resource integer dafault_tab, which is then
            // parsed like any stored value.
            value = String.valueOf(context.getResources().getInteger(R.integer.dafault_tab));
        }

        // For example, "2" gives 2 and a non-numeric "x" gives 0.
        return parseIntOrZero(value);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, since Integer.parseInt
     * throws NumberFormatException for each and the exception is swallowed.
     */
    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        }
        catch (Exception ignored) {}

        return 0;
    }

    public static boolean isTraktWatchedTrending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_trakt_watched_trending), true);
    }

    public static boolean isIgnoreSmallWords(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_ui_ignore_small_words), false);
    }

    /**
     * Returned as text, "Medium" when unset.
     */
    public static String getImageSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_image_size), "Medium");
    }

    /**
     * Returns 0 both for a null context and when no sync was ever recorded.
     */
    public static long getLastShowsSync(Context context) {
        if (context == null) {
            return 0;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_shows_sync", 0);
    }

    /**
     * Kept as text with a default of "-5"; callers parse it.
     */
    public static String getNotificationOffset(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.settings_key_notification_offset), "-5");
    }

    /**
     * Reads through the application context. The value is a format string for two integers; the
     * default turns 1 and 5 into "1x05".
     */
    public static String getNumberFormat() {
        String value = PreferenceManager.getDefaultSharedPreferences(SeriesMateApp.getAppContext())
                .getString(SeriesMateApp.getAppContext().getString(R.string.settings_key_number_format), "%01dx%02d");
        // An empty value or a stored "1" falls back to the default pattern.
        return (!TextUtils.isEmpty(value) && !value.equals("1")) ? value : "%01dx%02d";
    }

    public static int getNotificationCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("num_notifications", 0);
    }

    /**
     * Quick check-in is off and mark-as-seen is on unless stored.
     */
    public static boolean isTraktQuickCheckin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_trakt_quick_chekin), false);
    }

    public static boolean isTraktMarkAsSeen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_trakt_mark_as_seen), true);
    }

    /**
     * Link-sharing defaults are IMDb off and Trakt on; setShareImdbLink and setShareTraktLink
     * write the same keys.
     */
    public static boolean isShareImdbLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_share_imdb_link), false);
    }

    public static boolean isShareTraktLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_share_trakt_link), true);
    }

    public static boolean isShowBigAdd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preferences_key_show_big_add), false);
    }

    /**
     * A null context answers true, matching the stored default.
     */
    public static boolean isTraktSortCustomLists(Context context) {
        if (context == null) {
            return true;
        }

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_trakt_sort_custom_lists), true);
    }

    public static Sort getEpisodesSortOrder(Context context) {
        if (context == null) {
            context = SeriesMateApp.getAppContext();
        }

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // The stored ordinal indexes Sort.values(), with a default index of 0. An index
            // outside the array throws and is caught, giving ASCENDING.
            return Sort.values()[settings
                    .getInt(context.getString(R.string.settings_key_sort_episodes_order), 0)];
        }
        catch (Exception e) {
            return Sort.ASCENDING;
        }
    }

    public static Sort getSeasonsSortOrder(Context context) {
        if (context == null) {
            context = SeriesMateApp.getAppContext();
        }

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Seasons default to index 1 and fall back to DESCENDING.
            return Sort.values()[settings
                    .getInt(context.getString(R.string.settings_key_sort_seasons_order), 1)];
        }
        catch (Exception e) {
            return Sort.DESCENDING;
        }
    }

    public static SyncStatus getSyncStatus() {
        // A missing application context gives INCOMPLETE. So do the empty default and any unknown
        // name, because valueOf throws IllegalArgumentException for both.
        if (SeriesMateApp.getAppContext() == null) {
            return SyncStatus.INCOMPLETE;
        }

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(SeriesMateApp.getAppContext());
        try {
            return SyncStatus.valueOf(settings.getString("sync_status", ""));
        }
        catch (Exception e) {}

        return SyncStatus.INCOMPLETE;
    }

    /**
     * Text size is kept as a string, "1" when unset.
     */
    public static String getTextSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_text_size), "1");
    }

    public static int getThemeColor(final Context context) {
        final String color = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_key_theme_color), "#3B5998");

        // A string that Color.parseColor rejects, such as "abc", throws IllegalArgumentException,
        // and the default hex is parsed instead.
        try {
            return Color.parseColor(color);
        }
        catch (Exception e) {
            return Color.parseColor("#3B5998");
        }
    }

}
