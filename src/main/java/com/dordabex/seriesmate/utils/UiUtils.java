/*
 * Holds static helpers that the screens call directly: unit and colour conversion, reveal
 * animations, and text formatting of genres, ratings, statuses and episode numbers. It also covers
 * locale switching with an optional restart, snackbars, shared-element activity starts and ad
 * display. Several helpers read app-wide state: SeriesMateApp's application context and ad flag,
 * and PreferenceUtils for the number format, the animation setting and the small-words setting.
 * setAppLocale hands off to restartActivity when asked, and the two public ad methods share one
 * private gate.
 */
package com.dordabex.seriesmate.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ShowPreferences;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Display helpers shared by the screens: formatting, locale, messages, transitions and ads.
 */
public class UiUtils {

    /**
     * Indexed by rating minus one, so entry 0 holds the text for a rating of 1 and entry 9 the
     * text for 10. getRatingDescriptionResId keeps its index inside this range.
     */
    private static final int[] ratingDescriptions = {
            R.string.rating_1, R.string.rating_2, R.string.rating_3, R.string.rating_4, R.string.rating_5,
            R.string.rating_6, R.string.rating_7, R.string.rating_8, R.string.rating_9, R.string.rating_10};

    public static boolean isApiAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; getIdentifier returns 0 when no such
        // resource exists, which is why 0 is returned then.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Reads the layout qualifier through the application context */
    public static boolean isTablet() {
        return SeriesMateApp.getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static int darkenColor(int color, float factor) {
        // factor is a fraction, while ThemeColorUtils takes a whole percentage, so 0.2f becomes 20
        // and 0.125f rounds to 13.
        return ThemeColorUtils.darkenColor(color, Math.round(factor * 100));
    }

    public static Drawable tintDrawable(Context context, int drawableResId, int color) {
        // mutate gives this drawable its own state, so setTint does not recolour other drawables
        // loaded from the same resource.
        Drawable drawable = context.getDrawable(drawableResId).mutate();
        drawable.setTint(color);
        return drawable;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Reveals view in a growing circle from (cx, cy) over the given colour */
    public static void circularReveal(View view, int color, int cx, int cy) {
        // Uses the platform's medium animation time as the duration.
        circularRevealAnimated(view, color, cx, cy, view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public static void circularRevealAnimated(View view, int color, int cx, int cy, int duration) {
        // A detached view cannot be revealed
        if (!view.isAttachedToWindow()) {
            return;
        }
        // The colour is set before the animation starts, so the revealed area shows it from the
        // first frame.
        view.setBackgroundColor(color);
        // The end radius is the distance from (cx, cy) to the farthest corner, so the circle
        // finally covers the whole view. For a 100x200 view revealed from (30, 50) it is hypot(70,
        // 150), about 165.5.
        float radius = (float) Math.hypot(Math.max(cx, view.getWidth() - cx), Math.max(cy, view.getHeight() - cy));
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        reveal.setDuration(duration);
        reveal.start();
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // Runs on the shared thread pool, so several tasks can run in parallel instead of queuing
        // on AsyncTask's serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Season and episode number in the user's number format, e.g. "1x05" */
    public static String formatPair(int season, int episode) {
        // The pattern comes from the user's setting and receives season and then episode as its
        // two arguments, in that order.
        return String.format(PreferenceUtils.getNumberFormat(), season, episode);
    }

    /** "drama, science-fiction" becomes "Drama, Science Fiction" */
    public static String formatGenreNames(Show show) {
        // Prefers the preformatted genre string and joins the raw genre list with ", " only when
        // that string is empty.
        String genres = show.getFormattedGenres();
        if (TextUtils.isEmpty(genres) && show.getGenres() != null) {
            genres = TextUtils.join(", ", show.getGenres());
        }
        if (TextUtils.isEmpty(genres)) {
            return "";
        }
        // Hyphens become spaces first, so the word after each one is also capitalised. The loop
        // upper-cases a character when it starts the text or follows a space.
        StringBuilder text = new StringBuilder(genres.replace('-', ' '));
        for (int i = 0; i < text.length(); i++) {
            if (i == 0 || text.charAt(i - 1) == ' ') {
                text.setCharAt(i, Character.toUpperCase(text.charAt(i)));
            }
        }
        return text.toString();
    }

    public static CharSequence fromHtmlText(String text) {
        if (text == null) {
            return "";
        }
        // Newlines are turned into <br> because HTML parsing would otherwise collapse them into
        // spaces.
        String html = text.replace("\n", "<br>");
        // The overload that takes flags exists only from Android N. Older versions use the
        // single-argument form, and legacy mode matches how that form behaves.
        return isApiAtLeast(Build.VERSION_CODES.N) ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static int getBadgeResId(int rating) {
        // A rating of 8 or more counts as high and 5 to 7 as mid. Anything below 5, including 0
        // and negative values, counts as low.
        if (rating >= 8) {
            return R.drawable.ic_rating_high;
        }
        return rating >= 5 ? R.drawable.ic_rating_mid : R.drawable.ic_rating_low;
    }

    /** Description of a rating of 1 to 10 */
    public static int getRatingDescriptionResId(int rating) {
        // Zero and negative values mean no rating. Values above 10 are clamped, so 12 reads
        // ratingDescriptions[9], while 7 reads ratingDescriptions[6].
        if (rating < 1) {
            return R.string.notRated;
        }
        return ratingDescriptions[Math.min(rating, 10) - 1];
    }

    public static Values.ITEM getItemType(TraktItem item) {
        if (item instanceof Show) {
            return Values.ITEM.SHOW;
        } else if (item instanceof Season) {
            return Values.ITEM.SEASON;
        } else if (item instanceof Episode) {
            return Values.ITEM.EPISODE;
        } else if (item instanceof Movie) {
            return Values.ITEM.MOVIE;
        }
        // Any other subtype, and null, falls through to ALL.
        return Values.ITEM.ALL;
    }

    public static String getMonthName(DateTime dateTime) {
        // The month name uses the default locale, which setAppLocale changes.
        return dateTime.monthOfYear().getAsText(Locale.getDefault());
    }

    public static int getNoResultsMessage(TraktItemsFragment.ListSource source) {
        // A null source is handled here because a switch on a null enum throws.
        if (source == null) {
            return R.string.no_results;
        }
        switch (source) {
            case WATCHLIST:
                return R.string.no_results_watchlist;
            case HISTORY:
                return R.string.no_results_history;
            case PROGRESS:
                return R.string.no_results_progress;
            case COLLECTION:
                return R.string.no_results_collection;
            case RATINGS:
                return R.string.no_results_ratings;
            case CALENDAR:
                return R.string.no_results_calendar;
            default:
                return R.string.no_results;
        }
    }

    /** Trakt's show status as display text */
    public static String getStatusText(Context context, String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        // Matches case-insensitively under Locale.US, so locales with special casing rules, such
        // as Turkish, do not break the comparison.
        switch (status.toLowerCase(Locale.US)) {
            case "returning series":
            case "continuing":
                return context.getString(R.string.status_returning_series);
            case "in production":
                return context.getString(R.string.status_in_production);
            case "planned":
                return context.getString(R.string.status_planned);
            case "upcoming":
                return context.getString(R.string.status_upcoming);
            case "pilot":
                return context.getString(R.string.status_pilot);
            case "canceled":
                return context.getString(R.string.status_canceled);
            case "ended":
                return context.getString(R.string.status_ended);
            default:
                // Unknown statuses are shown as given, with only the first letter upper-cased, so
                // "rumored" becomes "Rumored". The empty check above keeps charAt(0) in range.
                return Character.toUpperCase(status.charAt(0)) + status.substring(1);
        }
    }

    /** Language of the device, whatever the app's own language setting */
    public static String getSystemLocale() {
        // Resources.getSystem ignores the app's own configuration, so this stays the device
        // language even after setAppLocale.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /** versionName of the app, "" when unknown */
    public static String getVersionName() {
        try {
            Context context = SeriesMateApp.getAppContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether a watched-progress list should put unfinished shows first: only when it may hold both
     * finished and unfinished ones.
     */
    public static boolean hasWatchedEpisodes(Values.DATASOURCE datasource, ShowPreferences preferences) {
        // True only for the watched-list source, and then only when there are no preferences or
        // they are visible. For example, WATCHEDLIST with hidden preferences gives false.
        return datasource == Values.DATASOURCE.WATCHEDLIST && (preferences == null || preferences.isVisible());
    }

    /** Followed: in the watchlist, the watched list or the collection */
    public static boolean isInLibrary(Show show) {
        return show != null && (show.isInWatchlist() || show.isInWatchedlist() || show.isInCollection());
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // next line means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app afresh, for changes that only a new start applies */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // When the package has no launcher intent, the current activity's class is started again
        // instead.
        if (intent == null) {
            intent = new Intent(activity, activity.getClass());
        }
        // NEW_TASK together with CLEAR_TASK removes the old task's activities, so no screen with
        // the former configuration remains on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Applies a language such as "de" or "pt_BR" ("" = the device's) to the resources; restart
     * starts the app afresh so every screen shows it.
     */
    public static void setAppLocale(Context context, String language, boolean restart) {
        // Starts from the device locale, which an empty language keeps.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (!TextUtils.isEmpty(language)) {
            String[] parts = language.split("_");
            // An underscore splits language from region, so "pt_BR" gives pt-BR. Anything without
            // exactly two parts, such as "de" or "a_b_c", is used whole as the language.
            locale = parts.length == 2 ? new Locale(parts[0].toLowerCase(), parts[1].toUpperCase()) : new Locale(language.toLowerCase());
        }
        // Setting the JVM default as well makes code that reads Locale.getDefault, such as
        // getMonthName, follow the choice.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration is changed, so its other settings stay as they are.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources appResources = context.getApplicationContext().getResources();
        // The application context can have a separate Resources object. Updating it too makes
        // strings loaded through SeriesMateApp.getAppContext use the new language, and the
        // identity check avoids updating the same object twice.
        if (appResources != resources) {
            appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
        }
        // Only an activity can be restarted; with any other context the restart flag has no
        // effect.
        if (restart && context instanceof Activity) {
            restartActivity((Activity) context);
        }
    }

    /** Shows message on the activity's content view; callback may be null */
    public static void showSnackbar(Activity activity, String message, Snackbar.Callback callback) {
        // Nothing is shown for a missing or finishing activity, or one without a content view, so
        // callers need no checks of their own.
        if (activity == null || activity.isFinishing() || activity.findViewById(android.R.id.content) == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }

    public static void showResultMessage(Activity activity, boolean success) {
        if (activity != null) {
            showSnackbar(activity, activity.getString(success ? R.string.success : R.string.error), null);
        }
    }

    /**
     * Starts intent with the given shared elements when animations are on. A requestCode of
     * AppConstants.noRequestCode starts it without a result.
     */
    @SuppressWarnings("unchecked")
    public static void startActivityWithTransition(Activity activity, Intent intent, int requestCode, List<? extends Pair> sharedElements) {
        Bundle options = null;
        // Shared elements are used only when the animation preference is on; otherwise options
        // stays null and a plain start happens.
        if (PreferenceUtils.isAnimationsEnabled(activity) && sharedElements != null) {
            List<Pair<View, String>> elements = new ArrayList<>();
            for (Pair pair : sharedElements) {
                // Pairs with a null view or a null transition name are skipped because a scene
                // transition needs both.
                if (pair != null && pair.first != null && pair.second != null) {
                    elements.add(Pair.create((View) pair.first, (String) pair.second));
                }
            }
            // If filtering leaves the list empty, the start also proceeds with no options.
            if (!elements.isEmpty()) {
                options = ActivityOptions.makeSceneTransitionAnimation(activity, elements.toArray(new Pair[0])).toBundle();
            }
        }
        if (requestCode == AppConstants.noRequestCode) {
            activity.startActivity(intent, options);
        } else {
            // Any other requestCode starts for a result, so the caller's onActivityResult later
            // receives this code.
            activity.startActivityForResult(intent, requestCode, options);
        }
    }

    public static String stripLeadingArticle(Context context, String title) {
        // The title comes back unchanged when it is null or when the small-words setting is off.
        if (title == null || !PreferenceUtils.isIgnoreSmallWords(context)) {
            return title;
        }
        // Removes one leading "the", "an" or "a", in any case, together with the whitespace after
        // it, so "The Office" becomes "Office". "Another" keeps its text because whitespace must
        // follow the article.
        return title.replaceFirst("(?i)^(the|an|a)\\s+", "");
    }

    /** Banner ad, shown only while ads are on (SeriesMateApp.isCardsEnabled) */
    public static void showBannerAd(View adView) {
        showAd(adView);
    }

    /** Native-sized ad, same gate as the banner */
    public static void showNativeAd(View adView) {
        showAd(adView);
    }

    private static void showAd(View adView) {
        if (adView == null) {
            return;
        }
        if (!SeriesMateApp.isCardsEnabled()) {
            // With ads off the view is set to GONE, so it also gives up its layout space.
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        // Only a real AdView is sent an ad request; any other view is just made visible.
        if (adView instanceof AdView) {
            ((AdView) adView).loadAd(new AdRequest.Builder().build());
        }
    }
}
