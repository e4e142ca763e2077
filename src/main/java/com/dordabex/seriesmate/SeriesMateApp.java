package com.dordabex.seriesmate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.ads.MobileAds;
import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.AppInterface;
import com.dordabex.apihelper.api.MyLibraryModule;
import com.dordabex.apihelper.api.omdb.entities.OmdbItem;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.seriesmate.utils.AppRealmModule;
import com.dordabex.seriesmate.utils.UiUtils;

import g.p.a;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Application entry point. It also serves as the AppInterface that hands keys and settings to
 * APIManager, as passed in onCreate.
 */
public class SeriesMateApp extends Application implements AppInterface {

    /**
     * Set in onCreate, so getAppContext() returns null before that.
     */
    private static Context appContext;
    /**
     * Process-wide UI flags kept only in memory. They reset to these defaults whenever the process
     * restarts.
     */
    private static boolean cardsEnabled = true;
    private static boolean tabletLayout = false;
    private static boolean landscapeMode = false;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the resource id a theme attribute points to. Returns 0 for a null activity, and also
     * when the attribute holds a literal value instead of a resource reference.
     */
    public static int resolveThemeAttribute(Activity activity, int resId) {
        if (activity != null) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(resId, typedValue, true);
            return typedValue.resourceId;
        }
        return 0;
    } // end resolveThemeAttribute

    public static boolean isCardsEnabled() {
        return cardsEnabled;
    }

    public static boolean isTabletLayout() {
        return tabletLayout;
    }

    public static boolean isLandscapeMode() {
        return landscapeMode;
    }

    public static void setCardsEnabled(boolean cardsEnabled) {
        SeriesMateApp.cardsEnabled = cardsEnabled;
    }

    public static void setTabletLayout(boolean tabletLayout) {
        SeriesMateApp.tabletLayout = tabletLayout;
    }

    public static void setLandscapeMode(boolean landscapeMode) {
        SeriesMateApp.landscapeMode = landscapeMode;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a.l(this);
    }

    @Override
    public String getAppVersion() {
        return UiUtils.getVersionName();
    }

    /**
     * Returns the OMDb API key
     */
    @Override
    public String getOmdbApiKey() {
        return AppConstants.siteUrl;
    }

    @Override
    public HashMap<String, OmdbItem> getOmdbCache() {
        // Returns null, so callers of the interface must not assume a cache exists.
        return null;
    }

    /**
     * Returns the TMDb API key
     */
    @Override
    public String getTmdbApiKey() {
        return AppConstants.traktUrl;
    }

    /**
     * Returns the TVDB API key
     */
    @Override
    public String getTvdbApiKey() {
        return AppConstants.helpUrl;
    }

    /**
     * Returns the Trakt client id
     */
    @Override
    public String getTraktClientId() {
        return AppConstants.purchaseKeyHash;
    }

    @Override
    public String getTraktClientSecret() {
        return AppConstants.apiUrl;
    }

    @Override
    public String getTraktRedirectUrl() {
        return AppConstants.deepLinkUrl;
    }

    /**
     * This and the following getters return null, so callers must handle a missing value.
     */
    @Override
    public String getRottenTomatoesApiKey() {
        return null;
    }

    @Override
    public CopyOnWriteArrayList<Movie> getUserMovies() {
        return null;
    }

    @Override
    public String getYoutubeApiKey() {
        return null;
    }

    @Override
    public String getGuideBoxApiKey() {
        return null;
    }

    @Override
    public String getMetapiApiPassword() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup, so code started below can already use getAppContext().
        appContext = getApplicationContext();

        JodaTimeAndroid.init(this);
        APIManager.getInstance().AppInitialization(this, this);
        // Realm.init must run before a RealmConfiguration is built, or building it throws.
        Realm.init(this);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.h(8);
        builder.g("default.realm");
        // Runs only when the stored schema version is lower than the configured one.
        builder.migration(migrationListener);
        // One schema covers the default module, the app's classes and the library's classes. They
        // share one file and one version number.
        builder.modules(Realm.getDefaultModule(), new AppRealmModule(), new MyLibraryModule());
        Realm.O0(builder.build());

        MobileAds.initialize(this, initializationStatus -> { });

    } // end onCreate

    // Migrates the Realm schema step by step up to version 8
    private RealmMigration migrationListener = new RealmMigration() {
        // Steps are chained: each block bumps oldVersion, so a database at version 0 runs every
        // later block in order. The version 7 block does not increment, so a new step placed after
        // it needs that increment first.
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            RealmSchema schema = realm.getSchema();

            // Migrate v0: nothing to change
            if (oldVersion == 0) {
                oldVersion++;
            }
            // Migrate v1: Add field runtime (Int)
            if (oldVersion == 1) {
                schema.d("Episode").a("runtime", int.class);
                oldVersion++;
            }
            // Migrate v2: Add rating and vote fields
            if (oldVersion == 2) {
                schema.d("Episode")
                        .a("tmdbRating", double.class).a("tmdbvotes", int.class)
                        .a("imdbRating", double.class).a("imdbvotes", int.class);
                schema.d("Show")
                        .a("tmdbRating", double.class).a("tmdbvotes", int.class)
                        .a("imdbRating", double.class).a("imdbvotes", int.class);
                oldVersion++;
            }
            // Migrate v3: Create CustomList and add the show fields to Episode and Season
            if (oldVersion == 3) {
                // CustomList is created here, and it must exist before the version 7 step edits
                // it.
                schema.c("CustomList")
                        .a("name", String.class)
                        .a("description", String.class)
                        .a("privacy", String.class)
                        .a("displayNumbers", boolean.class)
                        .a("allowComments", boolean.class)
                        .a("sortBy", String.class)
                        .a("sortHow", String.class)
                        .a("createdAt", String.class)
                        .a("updatedAt", String.class)
                        .a("itemCount", int.class)
                        .a("commentCount", int.class)
                        .a("likes", int.class)
                        .c("ids", schema.d("Ids"))
                        .b("itemsIds", schema.d("Ids"));
                schema.d("Episode")
                        .a("showTvdbId", long.class).a("showName", String.class);
                schema.d("Season")
                        .a("showTvdbId", long.class).a("showName", String.class);
                oldVersion++;
            }
            // Migrate 4: Added Hidden fields for TVShow Collected/Calendar filter
            if (oldVersion == 4) {
                schema.d("Show").a("isHiddenCollected", boolean.class).a("isHiddenCalendar", boolean.class);
                oldVersion++;
            }
            // Migrate 5: Added the new Creator field at TVShow
            if (oldVersion == 5) {
                schema.d("Show").a("creators", String.class);
                oldVersion++;
            }
            // Migrate 6: added filter for Hide shows with no episodes left
            if (oldVersion == 6) {
                schema.d("PageFilter").a("showNoEpisodesLeft", boolean.class);
                oldVersion++;
            }
            // Migrate 7: added new custom list field
            if (oldVersion == 7) {
                schema.d("CustomList").a("hidden", boolean.class);
            }

        }
    };
} // end SeriesMateApp
