/*
 * Application class that sets up process-wide services at start and serves as the AppInterface
 * passed to APIManager. onCreate stores the application context, starts Joda time, hands itself to
 * APIManager, and configures the default Realm with schema version 8 and the migration below. It
 * then starts mobile ads and restores purchases through BillingManager. The static layout flags
 * and getAppContext share state across the app without needing an instance, and the AppInterface
 * getters supply values from AppConstants or null.
 */
package com.dordabex.seriesmate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.AppInterface;
import com.dordabex.apihelper.api.MyLibraryModule;
import com.dordabex.apihelper.api.omdb.entities.OmdbItem;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.seriesmate.billing.BillingManager;
import com.dordabex.seriesmate.billing.PurchaseSync;
import com.dordabex.seriesmate.utils.AppRealmModule;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.multidex.MultiDex;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.danlew.android.joda.JodaTimeAndroid;

public class SeriesMateApp extends Application implements AppInterface {

    /**
     * Null until onCreate runs, so getAppContext must not be used before the application is
     * created.
     */
    private static Context appContext;
    /**
     * Process-wide layout flags that only their setters change; they are held in memory and lost
     * when the process ends.
     */
    private static boolean cardsEnabled = true;
    private static boolean tabletLayout = false;
    private static boolean landscapeMode = false;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the resource id that the attribute refers to in the activity's theme, not a resolved
     * colour or size; returns 0 when activity is null.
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
        // Runs before onCreate, so classes in secondary dex files can load for everything that
        // starts later.
        MultiDex.install(this);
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

    /**
     * Null means this interface supplies no OMDb cache.
     */
    @Override
    public HashMap<String, OmdbItem> getOmdbCache() {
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
     * This getter and the ones below it return null, so any caller reading them through this
     * interface gets no value and must handle null.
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

        // Set first, so code run later in this method can already use getAppContext.
        appContext = getApplicationContext();

        JodaTimeAndroid.init(this);
        // Passes this object both as the Context and as the AppInterface.
        APIManager.getInstance().AppInitialization(this, this);
        // Realm.init must come before the configuration below is built.
        Realm.init(this);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // Must equal the last version the migration reaches; raising it needs a new step in
        // migrationListener.
        builder.schemaVersion(8);
        builder.name("default.realm");
        builder.migration(migrationListener);
        // The schema is the union of these three modules, so every model class stored must belong
        // to one of them.
        builder.modules(Realm.getDefaultModule(), new AppRealmModule(), new MyLibraryModule());
        Realm.setDefaultConfiguration(builder.build());

        // The initialisation callback is empty, so nothing waits for ads to be ready.
        MobileAds.initialize(this, initializationStatus -> { });

        // The unlocks live in memory: restore them from the owned purchases when the process
        // starts, also for the daily sync job or a widget update, which open no screen.
        new BillingManager(this, new BillingManager.BillingListener() {
            // The new BillingManager is not stored in a field; its results arrive only through
            // this listener.
            @Override
            public void onBillingReady() {
            }

            @Override
            public void onPurchasesChanged(List<Purchase> purchases) {
                // Each purchase list reported as changed is handed to PurchaseSync.applyPurchases.
                PurchaseSync.applyPurchases(purchases);
            }
        });

    } // end onCreate

    // Migrates the Realm schema step by step up to version 8
    private RealmMigration migrationListener = new RealmMigration() {
        // oldVersion is advanced after each step, so the ifs run in sequence. For example, a
        // database at version 5 gets "creators" on Show, then "showNoEpisodesLeft" on PageFilter,
        // then "hidden" on CustomList.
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
                schema.get("Episode").addField("runtime", int.class);
                oldVersion++;
            }
            // Migrate v2: Add rating and vote fields
            if (oldVersion == 2) {
                // The same two rating doubles and two vote ints, with identical names, are added
                // to both Episode and Show.
                schema.get("Episode")
                        .addField("tmdbRating", double.class).addField("tmdbvotes", int.class)
                        .addField("imdbRating", double.class).addField("imdbvotes", int.class);
                schema.get("Show")
                        .addField("tmdbRating", double.class).addField("tmdbvotes", int.class)
                        .addField("imdbRating", double.class).addField("imdbvotes", int.class);
                oldVersion++;
            }
            // Migrate v3: Create CustomList and add the show fields to Episode and Season
            if (oldVersion == 3) {
                // Uses the existing "Ids" class for both the single ids object and the itemsIds
                // list, so that class must already be in the schema at this point.
                schema.create("CustomList")
                        .addField("name", String.class)
                        .addField("description", String.class)
                        .addField("privacy", String.class)
                        .addField("displayNumbers", boolean.class)
                        .addField("allowComments", boolean.class)
                        .addField("sortBy", String.class)
                        .addField("sortHow", String.class)
                        .addField("createdAt", String.class)
                        .addField("updatedAt", String.class)
                        .addField("itemCount", int.class)
                        .addField("commentCount", int.class)
                        .addField("likes", int.class)
                        .addRealmObjectField("ids", schema.get("Ids"))
                        .addRealmListField("itemsIds", schema.get("Ids"));
                schema.get("Episode")
                        .addField("showTvdbId", long.class).addField("showName", String.class);
                schema.get("Season")
                        .addField("showTvdbId", long.class).addField("showName", String.class);
                oldVersion++;
            }
            // Migrate 4: Added Hidden fields for TVShow Collected/Calendar filter
            if (oldVersion == 4) {
                schema.get("Show").addField("isHiddenCollected", boolean.class).addField("isHiddenCalendar", boolean.class);
                oldVersion++;
            }
            // Migrate 5: Added the new Creator field at TVShow
            if (oldVersion == 5) {
                schema.get("Show").addField("creators", String.class);
                oldVersion++;
            }
            // Migrate 6: added filter for Hide shows with no episodes left
            if (oldVersion == 6) {
                schema.get("PageFilter").addField("showNoEpisodesLeft", boolean.class);
                oldVersion++;
            }
            // Migrate 7: added new custom list field
            if (oldVersion == 7) {
                // Depends on step 3 having created CustomList. oldVersion is not advanced because
                // this is the last step before version 8.
                schema.get("CustomList").addField("hidden", boolean.class);
            }

        }
    };
} // end SeriesMateApp
