/*
 * Drives data sync with Trakt and TMDB through one lazily created instance. While the local state
 * is INCOMPLETE, startSync schedules the background job and fetches Trakt's last activities, which
 * decide what is reloaded and how SyncIntentService starts. Per-show data is refreshed by chained
 * passes: seasonsInfoStep leads into buildEpisodeSyncList and episodesInfoStep, alongside the
 * watched and collected progress steps. Each pass handles one record, hands the network answer to
 * a helper callback and re-enters with index + 1 after a short timer. Each step reads the stored
 * SyncStatus first: PENDING aborts it and restarts the full sync.
 */
package com.dordabex.seriesmate.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.CreatedBy;
import com.dordabex.apihelper.api.tmdb.entities.Picture;
import com.dordabex.apihelper.api.tmdb.entities.TmdbEpisode;
import com.dordabex.apihelper.api.tmdb.entities.TmdbImages;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.tmdb.entities.TmdbShow;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.TraktHelper;
import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Ids;
import com.dordabex.apihelper.api.trakt.entities.LastActivities;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Settings;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.Token;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.event.ProgressOnlyEvent;
import com.dordabex.seriesmate.event.RefreshEvent;
import com.dordabex.seriesmate.event.ResetEvent;
import com.dordabex.seriesmate.jobs.SyncIntentService;
import com.dordabex.seriesmate.jobs.SyncJobFactory;
import com.dordabex.seriesmate.model.ProgressRecord;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.notifications.NotificationsHelper;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.widgetconfig.WidgetRefresher;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class that handles the kickoff synchronizations.
 */
public class TraktUpdaterManager {
    /**
     * Set by getInstance and read from callbacks and background threads; volatile makes the
     * assigned reference visible across them.
     */
    private static volatile TraktUpdaterManager instance;
    /**
     * Starts INCOMPLETE so the first scheduleSyncIfNeeded does its full startup work. Only a
     * successful last-activities answer sets COMPLETE. Logged-out checks, restartSync, a failed
     * activities answer and several failing progress, season and episode callbacks set it back, so
     * the next startSync repeats that work. It is kept apart from the stored SyncStatus.
     */
    LocalSyncState syncState = LocalSyncState.INCOMPLETE;

    /**
     * Tracks whether the last sync finished without errors.
     */
    enum LocalSyncState {
        INCOMPLETE,
        COMPLETE
    }

    /**
     * Enumeration used to keep track of the full sync state.
     */
    public enum SyncStatus {
        INCOMPLETE,
        /**
         * Stored by startSyncService, and posted in an ItemEvent each time a season or episode
         * step sends a request.
         */
        IN_PROGRESS,
        /**
         * No code in this class stores PENDING. Each step method checks for it before doing
         * anything and then hands over to startFullSync, which replaces it with IN_PROGRESS
         * through startSyncService.
         */
        PENDING,
        COMPLETE
    }

    /**
     * Created in getInstance and, if still null, again in scheduleSyncIfNeeded. Construction
     * errors are swallowed, so it can stay null, and job scheduling is then skipped.
     */
    private static FirebaseJobDispatcher jobDispatcher;

    /**
     * Most recent last-activities request, kept so checkLastActivities can cancel one still
     * running before it sends another.
     */
    private Call lastActivitiesCall;

    /**
     * Refreshes only when a renew date is stored and getMonthOfYear() of it differs from getMonthOfYear() of now. A failed
     * refresh clears both tokens to empty strings. A successful one with an empty access token
     * leaves the stored tokens unchanged.
     */
    private void refreshAccessToken() {
        Context appContext = SeriesMateApp.getAppContext();
        // refresh access token if the stored renew date differs from now
        DateTime lastRenew = TraktPreferences.getLastTokenRenewAt(appContext);
        // Only the month of this current time is compared; the year and day play no part.
        DateTime nextRenew = new DateTime();
        // For example, a renew date in March leads to a refresh in April but not later in March.
        if (lastRenew != null
                && nextRenew.getMonthOfYear() != lastRenew.getMonthOfYear()) {
            String refresh = TraktPreferences.getRefreshTokenPreference(appContext);
            // The stored refresh token is sent and the answer arrives in the callback, so this
            // method returns before any token is saved.
            TraktApi.getInstance().getAccessToken(refresh, true,
                    new TraktApi.ApiResultCallback<Token>() {
                        @Override
                        public void onResult(Response response, boolean success, Token data) {
                            if (success && data != null) {
                                // update access token and stop updating if missing
                                Context context = SeriesMateApp.getAppContext();
                                // A null application context also stops here, leaving the stored
                                // tokens as they were.
                                if (TextUtils.isEmpty(data.getAccessToken()) || context == null) {
                                    return;
                                } else {
                                    // Access and refresh tokens are saved together from the same
                                    // answer.
                                    TraktPreferences.saveAccessTokenToPreferences(
                                            SeriesMateApp.getAppContext(),
                                            data.getAccessToken(), data.getRefreshToken());
                                }
                            } else {
                                TraktPreferences.saveAccessTokenToPreferences(
                                        SeriesMateApp.getAppContext(), "", "");
                            }
                        }
                    });
        }
    }

    /**
     * Cancels any earlier activities request, then, if logged in, asks Trakt which lists changed
     * since the stored timestamps. The answer triggers reloads of ratings, watchlists, watched and
     * collected shows, hidden shows and custom lists as needed. It then starts the sync service
     * with targeted extras or, if no show watchlist, watched or collection change was seen, goes
     * through startFullSync. isUserAction only decides the full_watched and full_collected extras.
     */
    private void checkLastActivities(final boolean isUserAction) {
        // Cancelling comes before the login check, so a logged-out call also stops a request still
        // in flight.
        if (lastActivitiesCall != null && !lastActivitiesCall.isCanceled()) {
            lastActivitiesCall.cancel();
        }

        if (!DatabaseManager.getInstance().isLoggedIn()) {
            return;
        }

        lastActivitiesCall = TraktApi.getInstance()
                .getLastActivities(new TraktApi.ApiResultCallback<LastActivities>() {
                    @Override
                    public void onResult(Response response, boolean success, LastActivities data) {
                        if (success && data != null) {
                            // Extras for SyncIntentService are gathered here; this intent is only
                            // used when hasUpdates ends up true.
                            Intent service = new Intent(SeriesMateApp.getAppContext(),
                                    SyncIntentService.class);
                            // Ratings for shows, seasons and episodes are reloaded independently
                            // and never set hasUpdates.
                            if (TraktHelper.needToUpdateRatedlistShows(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateRatings(Values.ITEM.SHOW);
                            }
                            if (TraktHelper.needToUpdateRatedlistSeasons(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateRatings(Values.ITEM.SEASON);
                            }
                            if (TraktHelper.needToUpdateRatedlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateRatings(Values.ITEM.EPISODE);
                            }
                            boolean hasUpdates = false;
                            // A changed show watchlist asks for a non-full watched pass; if
                            // watched episodes changed too, the block further down overwrites
                            // full_watched with isUserAction.
                            if (TraktHelper.needToUpdateWatchlistShows(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateWatchlist(Values.ITEM.SHOW);
                                hasUpdates = true;
                                service.putExtra("full_watched", false);
                                service.putExtra("watched", true);
                            }
                            // Season and episode watchlist changes reload those lists only and do
                            // not set hasUpdates.
                            if (TraktHelper.needToUpdateWatchlistSeasons(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateWatchlist(Values.ITEM.SEASON);
                            }
                            if (TraktHelper.needToUpdateWatchlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateWatchlist(Values.ITEM.EPISODE);
                            }
                            // The watched-episodes timestamp reloads the watched show list here
                            // and adds the watched extras further down.
                            if (TraktHelper.needToUpdateWatchedlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateWatchedlist(Values.ITEM.SHOW);
                            }
                            // Likewise, the collected-episodes timestamp reloads the show
                            // collection here and adds the collected extras further down.
                            if (TraktHelper.needToUpdateCollectionlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateCollection(Values.ITEM.SHOW);
                            }
                            if (TraktHelper.needToUpdateHiddenShows(SeriesMateApp
                                    .getAppContext(), data)) {
                                // Hidden shows are reloaded one second later on a separate thread,
                                // which sends the three hidden-item requests of updateHiddenItems.
                                ThreadUtils.runOnTimer(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateHiddenItems(Values.ITEM.SHOW);
                                            }
                                        }).start();
                                    }
                                }, 1000);
                            }
                            if (TraktHelper.needToUpdateWatchedlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                // With isUserAction true, as from restartSync and
                                // scheduleSyncIfNeeded, full_watched becomes true.
                                service.putExtra("full_watched", isUserAction);
                                service.putExtra("watched", true);
                                hasUpdates = true;
                            }

                            if (TraktHelper.needToUpdateCollectionlistEpisodes(SeriesMateApp
                                    .getAppContext(), data)) {
                                // Same rule for the collected pass through full_collected.
                                service.putExtra("full_collected", isUserAction);
                                service.putExtra("collected", true);
                                hasUpdates = true;
                            }

                            if (hasUpdates) {
                                // startSyncService adds any missing key with isUserAction false
                                // and enables all three passes. For example, a collection-only
                                // change still runs a non-full watched pass and the episodes info
                                // pass.
                                startSyncService(false, service);
                            } else {
                                // startFullSync(false) requests non-full watched, collected and
                                // episodes info passes.
                                startFullSync(false);
                            }

                            // Custom lists are checked after the service start and have no effect
                            // on it.
                            if (TraktHelper.needToUpdateCustomLists(SeriesMateApp
                                    .getAppContext(), data)) {
                                updateCustomLists();
                            }
                            // save timestamps in preferences
                            TraktPreferences.saveLastActivities(SeriesMateApp.getAppContext(), data);
                            // Timestamps are saved only on a successful answer; failing reload
                            // callbacks reset their own timestamp to null. COMPLETE makes
                            // scheduleSyncIfNeeded skip job scheduling and the activity check
                            // until something resets it.
                            syncState = LocalSyncState.COMPLETE;
                        } else {
                            // Failure leaves the stored timestamps untouched, so the next
                            // startSync asks again.
                            syncState = LocalSyncState.INCOMPLETE;
                            Log.v(TraktUpdaterManager.class.getSimpleName(),
                                    "Error getting last activities");
                        }
                    }
                });
    }

    // fetch the collection progress of the shows one after another
    final synchronized void collectionProgressStep(final boolean full,
            final List<SeasonRecord> records, final int index) {

        // Synchronized on the manager, so it never runs at the same time as the other synchronized
        // methods of this instance. Each call returns quickly because both the request and the
        // next step are asynchronous.
        SyncStatus status = PreferenceUtils.getSyncStatus();
        // A PENDING status stops the pass at the next show and restarts the full sync with this
        // pass's full flag.
        if (status == SyncStatus.PENDING) {
            startFullSync(full);
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "sync pending: restart sync");
            return;
        }

        // Ends once index reaches records.size(), and an empty list goes straight to the finishing
        // branch, which still posts the event. The index advances only through callbacks and
        // timers, never by a direct call, so long lists do not deepen the stack.
        if (records.size() > index) {
            final SeasonRecord record = records.get(index);
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Progress> query = realm.where(Progress.class);
            // The stored row is found by primaryKey "cp" followed by the record name, and is only
            // tested for existence.
            query.equalTo("primaryKey", "cp" + record.name);
            Progress last = query.findFirst();
            // The Realm can be closed here because last is only compared with null afterwards,
            // never read.
            realm.close();
            // full refetches every show; otherwise only shows without a stored row are requested.
            // For example, of 3 records where only the second has a row, the first and third are
            // fetched.
            if (full || last == null) {
                Logger.d(TraktUpdaterManager.class.getSimpleName(),
                        "updateProgressCollectionShows show: " + record.notes);
                // CollectedProgressCallback saves the answer and schedules index + 1 after 200 ms.
                TraktApi.getInstance().getCollectionProgress(String.valueOf(record.name),
                        false, true, false, new CollectedProgressCallback(this, record, full,
                        records, index));
            } else {
                // keep going
                ThreadUtils.runOnTimer(new Runnable() {
                    @Override
                    public void run() {
                        // Shows skipped without a request advance after only 50 ms.
                        collectionProgressStep(full, records, index + 1);
                    }
                }, 50);
            }
        } else {
            // The finishing branch posts the COLLECTED ProgressOnlyEvent and refreshes show
            // widgets, leaving the stored SyncStatus unchanged.
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "updateProgressCollectionShows finish");
            EventBus.getDefault().post(new ProgressOnlyEvent(Values.PROGRESS.COLLECTED));
            WidgetRefresher.notifyShowsWidgets();
        }
    }

    // fetch the watched progress of the shows one after another
    final synchronized void watchedProgressStep(final boolean full,
            final List<SeasonRecord> records, final int index) {

        // Same flow as collectionProgressStep, using the "wp" key, getWatchedProgress and
        // WatchedProgressCallback.
        SyncStatus status = PreferenceUtils.getSyncStatus();
        // PENDING ends this pass too and restarts the full sync.
        if (status == SyncStatus.PENDING) {
            startFullSync(full);
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "sync pending: restart sync");
            return;
        }

        if (records.size() > index) {
            final SeasonRecord record = records.get(index);
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<Progress> query = realm.where(Progress.class);
            // The "wp" prefix keeps each show's watched row apart from its collected row.
            query.equalTo("primaryKey", "wp" + record.name);
            Progress last = query.findFirst();
            realm.close();
            // Same selection: full, or no stored watched row yet.
            if (full || last == null) {
                Logger.d(TraktUpdaterManager.class.getSimpleName(),
                        "updateProgressWatchedShows show: " + record.notes);
                TraktApi.getInstance().getWatchedProgress(String.valueOf(record.name),
                        false, true, false, new WatchedProgressCallback(this, record,
                                full, records, index));
            } else {
                // keep going
                ThreadUtils.runOnTimer(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped shows advance after 50 ms.
                        watchedProgressStep(full, records, index + 1);
                    }
                }, 50);
            }
        } else {
            // Ends by posting the WATCHED ProgressOnlyEvent and refreshing show widgets;
            // SyncStatus is not changed.
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "updateProgressWatchedShows finish!");
            EventBus.getDefault().post(new ProgressOnlyEvent(Values.PROGRESS.WATCHED));
            WidgetRefresher.notifyShowsWidgets();
        }
    }

    /**
     * Loads account settings; on success they are stored and a ResetEvent is posted. On failure
     * only HTTP 401 is handled: both tokens are cleared and a session-expired toast is shown.
     * Other failures, including a null response, change nothing, and scheduleSyncIfNeeded asks
     * again on the next start while no settings are stored.
     */
    private void fetchUserSettings() {
        TraktApi.getInstance().getSettings(new TraktApi.ApiResultCallback<Settings>() {
            @Override
            public void onResult(Response response, boolean success, Settings data) {
                if (success && data != null) {
                    DatabaseManager.getInstance().setSettings(data);
                    EventBus.getDefault().post(new ResetEvent());
                } else {
                    // check for 401
                    if (response != null && response.code() == 401) {
                        TraktPreferences.saveAccessTokenToPreferences(
                                SeriesMateApp.getAppContext(), "", "");
                        // The toast is posted to the main looper because Toast needs a thread with
                        // a looper, and the callback thread is not known to have one.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                // The context is read again when the post runs, and the toast is
                                // skipped if it is null.
                                if (SeriesMateApp.getAppContext() != null) {
                                    Toast.makeText(SeriesMateApp.getAppContext(), SeriesMateApp
                                            .getAppContext()
                                            .getString(R.string.error_signin_session_expired),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // fetch the episodes of each season one after another
    final synchronized void episodesInfoStep(final boolean full,
            final List<ProgressRecord> records, final int index) {

        // Works like the other steps, over ProgressRecords holding one season each, and owns the
        // end of the whole show sync.
        SyncStatus status = PreferenceUtils.getSyncStatus();
        // PENDING ends the pass and restarts the full sync; COMPLETE is then not stored by this
        // pass.
        if (status == SyncStatus.PENDING) {
            startFullSync(full);
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "sync pending: restart sync");
            return;
        }

        // Ends once index reaches records.size(); an empty list finishes at once.
        if (records.size() > index) {
            final ProgressRecord record = records.get(index);
            Realm realm = Realm.getDefaultInstance();
            // full requests every season; otherwise hasEnoughEpisodes skips seasons that already
            // hold enough. The Realm is closed on both branches before anything asynchronous
            // starts.
            if (full || !DatabaseManager.getInstance().hasEnoughEpisodes(realm, record)) {
                realm.close();

                // Posted once per requested season, not once per pass.
                EventBus.getDefault().post(new ItemEvent(SyncStatus.IN_PROGRESS));

                // AppConstants.enabled picks the primary source: Trakt with a TMDB fallback via
                // TraktEpisodesCallback, or TMDB with a Trakt fallback via
                // TmdbSeasonEpisodesCallback.
                if (AppConstants.enabled) {
                    Logger.d(TraktUpdaterManager.class.getSimpleName(),
                            "updateShowsEpisodesInfo with TRAKT - loading episodes for: "
                                    + record.url + " season number: " + record.progress);

                    // record.title holds the show key and record.progress the season number.
                    TraktApi.getInstance().getSeason(record.title, record.progress, "", true,
                            new TraktEpisodesCallback(this, record, full, records, index));
                } else {
                    Logger.d(TraktUpdaterManager.class.getSimpleName(),
                            "updateShowsEpisodesInfo with TMDB - loading episodes for: "
                                    + record.url + " season number: " + record.progress);

                    // record.startTime holds the show's TMDB id and is sent as a string.
                    TmdbApi.getInstance().getSeason(String.valueOf(record.startTime),
                            record.progress, new TmdbSeasonEpisodesCallback(this, record,
                                    full, records, index));
                }
            } else {
                realm.close();
                // Seasons skipped without a request advance after only 50 ms.
                ThreadUtils.runOnTimer(new Runnable() {
                    @Override
                    public void run() {
                        episodesInfoStep(full, records, index + 1);
                    }
                }, 50);
            }
        } else {
            // The only place in this class that stores COMPLETE. It does so even when callbacks
            // set syncState INCOMPLETE on the way, since the two states are kept separately.
            SyncStatus complete = SyncStatus.COMPLETE;
            PreferenceUtils.setSyncStatus(complete);
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "updateShowsEpisodesInfo finish!");

            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "SYNC COMPLETED");

            EventBus.getDefault().post(new ItemEvent(complete));

            // Notifications are rescheduled, and calendar and show widgets refreshed, once the
            // pass ends.
            NotificationsHelper.scheduleEpisodesNotifications(SeriesMateApp.getAppContext());
            WidgetRefresher.notifyCalendarWidgets();
            WidgetRefresher.notifyShowsWidgets();

            // refresh seasons and show progress at most every 48 hours
            final long lastSync = PreferenceUtils.getLastShowsSync(SeriesMateApp.getAppContext());
            // convert truncates to whole hours, so 48 h 59 min counts as 48 and does not trigger,
            // while 49 h does. abs makes a stored time in the future count by its distance as
            // well.
            final long timeDiff = Math.abs(System.currentTimeMillis()  -  lastSync);
            if (TimeUnit.HOURS.convert(timeDiff, TimeUnit.MILLISECONDS) > 48
                    && NetworkUtils.isConnected(SeriesMateApp.getAppContext())) {
                // The timestamp is written before the thread starts, so the episode pass that this
                // season refresh leads into finds less than 48 hours and does not start another
                // refresh.
                PreferenceUtils.setLastShowsSync(SeriesMateApp.getAppContext(),
                        System.currentTimeMillis());
                // The thread runs a full refresh of the last seasons of running shows, then full
                // watched and collected progress passes. These calls are synchronized on the same
                // instance, so the thread waits until this step returns. Each call returns after
                // its first request, so the three passes then run side by side.
                new Thread(new Runnable() {
                    @Override public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        TraktUpdaterManager.getInstance().refreshSeasonsInfoFiltered(true, true);
                        TraktUpdaterManager.getInstance().updateWatchedProgress(true);
                        TraktUpdaterManager.getInstance().updateCollectionProgress(true);
                    }
                }).start();
            }
        }

    }

    // update episodes for the seasons of the given shows
    private synchronized void buildEpisodeSyncList(final boolean full, boolean lastSeasonOnly,
            List<SeasonRecord> showsToSync) {

        Logger.d(TraktUpdaterManager.class.getSimpleName(),
                "updateShowsEpisodesInfo");

        // Each show becomes one ProgressRecord per season read from Realm. With lastSeasonOnly
        // only the highest-numbered season is taken, and a show without stored seasons adds
        // nothing.
        Realm realm = Realm.getDefaultInstance();

        List<ProgressRecord> items = new ArrayList<>();

        for (SeasonRecord show : showsToSync) {
            // A raw List because it holds either one Season or DatabaseManager's season list;
            // entries are cast to Season below.
            List seasons = new ArrayList<>();
            if (lastSeasonOnly) {
                RealmQuery<Season> query = realm.where(Season.class);
                query.equalTo("showId", show.name);
                // Sorted by number descending, so first() is the highest season, e.g. 3 out of 1,
                // 2 and 3.
                RealmResults<Season> result = query.findAllSorted("number", Sort.DESCENDING);
                if (result != null && !result.isEmpty()) {
                    seasons.add(result.first());
                    Logger.d(TraktUpdaterManager.class.getSimpleName(),
                            "update last season of " + show.notes);
                }
            } else {
                seasons = DatabaseManager.getInstance()
                        .getSeasons(realm, show.name, Sort.ASCENDING);
            }
            for (TraktItem s : (List<TraktItem>) seasons) {
                // Field mapping: title gets the show key and url its title. startTime and endTime
                // get its TMDB and TVDB ids, total the season's episode count and progress the
                // season number.
                ProgressRecord record = new ProgressRecord();
                record.title = show.name;
                record.url = show.notes;
                record.startTime = show.firstId;
                record.endTime = show.lastId;
                ((Season) s).getAiredEpisodes();
                record.total = ((Season) s).getEpisodeCount();
                record.progress = ((Season) s).getNumber();
                items.add(record);
            }
        }

        // start the episodes sync
        episodesInfoStep(full, items, 0);

        // Closed only after episodesInfoStep returns, which happens once the first request or
        // timer is set, so the Realm is not held for the whole pass.
        realm.close();
    }

    // update seasons for all shows
    final synchronized void seasonsInfoStep(final boolean full,
            final boolean lastSeasonOnly, final List<SeasonRecord> records, final int index) {

        // Same step scheme over shows; at the end the list is handed to the episode pass.
        SyncStatus status = PreferenceUtils.getSyncStatus();
        // PENDING ends the pass and restarts the full sync, so the episode pass is not reached.
        if (status == SyncStatus.PENDING) {
            startFullSync(full);
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "sync pending: restart sync");
            return;
        }

        if (records.size() > index) {
            final SeasonRecord record = records.get(index);
            Realm realm = Realm.getDefaultInstance();
            // full requests every show; otherwise only shows for which hasEnoughSeasons is false
            // are requested.
            if (full || !DatabaseManager.getInstance().hasEnoughSeasons(realm, record)) {
                realm.close();

                // Posted once per requested show.
                EventBus.getDefault().post(new ItemEvent(SyncStatus.IN_PROGRESS));

                // A positive firstId, the show's TMDB id, sends the show to TMDB first with a
                // Trakt fallback; e.g. 0 goes to Trakt only.
                if (record.firstId > 0) {
                    Logger.d(TraktUpdaterManager.class.getSimpleName(),
                            "updateShowsSeasonsInfo - loading item: " + record.notes +
                                    " from TMDB");

                    TmdbApi.getInstance().getShow(String.valueOf(record.firstId),
                            new TmdbShowSeasonsCallback(this, record, full, lastSeasonOnly,
                                    records, index));
                } else {
                    Logger.d(TraktUpdaterManager.class.getSimpleName(),
                            "updateShowsSeasonsInfo - loading item: " + record.notes +
                                    " from Trakt");

                    TraktApi.getInstance().getSeasons(
                            record.name, true, false, new TraktSeasonsCallback(this,
                                    record, full, lastSeasonOnly, records, index));
                }
            } else {
                realm.close();
                // Shows skipped without a request advance after only 50 ms.
                ThreadUtils.runOnTimer(new Runnable() {
                    @Override public void run() {
                        seasonsInfoStep(full, lastSeasonOnly, records, index + 1);
                    }
                }, 50);
            }
        } else {
            Logger.d(TraktUpdaterManager.class.getSimpleName(),
                    "updateShowsSeasonsInfo finish!");
            // The same list, including shows skipped above, feeds buildEpisodeSyncList, so every
            // show's seasons enter the episode pass.
            buildEpisodeSyncList(full, lastSeasonOnly, records);
        }
    }

    /**
     * Merges a TMDB season into the stored Season whose id is record.title + "s" + season number,
     * e.g. key 42 and season 2 give "42s2". Overview, title and end year are set. Each TMDB
     * episode becomes an Episode, with its backdrop queued for ImageLoader, and is written with
     * updateItems. Nothing is written when that Season is not stored, and the write runs
     * synchronously on the caller's thread.
     */
    final void saveTmdbSeason(final ProgressRecord record, final TmdbSeason data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmQuery<Season> query = r.where(Season.class);
                query.equalTo("id", record.title + "s" + record.progress);
                Season season = query.findFirst();
                if (season != null) {
                    season.setOverview(data.getOverview());
                    season.setTitle(data.getName());
                    // The end year comes from the last episode in TMDB's order, and only when it
                    // has an air date; an empty list keeps the old year.
                    if (!data.getEpisodes().isEmpty()) {
                        TmdbEpisode lastEpisode = data.getEpisodes().get(
                                data.getEpisodes().size() - 1);
                        if (lastEpisode != null && lastEpisode.getAirDate() != null) {
                            season.setEndYear(lastEpisode.getAirDate().getYear());
                        }
                    }
                    List<TraktItem> episodes = new ArrayList<>();
                    List<Pair<Picture, TraktItem>> posters = new ArrayList<>();
                    // Each created episode is paired with its TMDB backdrop so images are saved
                    // per episode.
                    for (TmdbEpisode episode : data.getEpisodes()) {
                        Episode e = TraktSync.createEpisode(record.title, record.startTime,
                                record.endTime, record.url, episode);
                        posters.add(new Pair<Picture, TraktItem>(episode.getBackdrop(), e));
                        episodes.add(e);
                    }
                    ImageLoader.saveImagePictures(posters);
                    DatabaseManager.getInstance().updateItems(r, true,
                            episodes, null, Values.ITEM.EPISODE);
                }
            }
        });
        realm.close();
    }

    /**
     * Synchronously copies TMDB rating, votes, season and episode counts, creators and seasons
     * onto the stored Show whose id is record.name. Poster and backdrop are then handed to
     * ImageLoader.
     */
    final void saveTmdbShow(final SeasonRecord record, final TmdbShow data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmQuery<Show> query = r.where(Show.class);
                query.equalTo("id", record.name);
                Show show = query.findFirst();
                if (show != null) {
                    show.setTmdbRating(data.getVoteAverage());
                    show.setTmdbvotes(data.getVoteCount());
                    show.setNumberSeasons(data.getNumberOfSeasons());
                    show.setNumberEpisodes(data.getNumberOfEpisodes());
                    // Creators are joined with ", ", e.g. two names give "A, B"; a missing or
                    // empty creator list keeps the stored value.
                    if (data.getCreatedBy() != null) {
                        List<String> creators = new ArrayList<>();
                        for (CreatedBy person : data.getCreatedBy()) {
                            creators.add(person.getName());
                        }
                        if (!creators.isEmpty()) {
                            show.setCreators(TextUtils.join(", ",
                                    creators));
                        }
                    }
                    List<TraktItem> seasons = new ArrayList<>();
                    List<Pair<Picture, TraktItem>> posters = new ArrayList<>();
                    for (TmdbSeason season : data.getSeasons()) {
                        Season s = TraktSync.createSeason(show, season);
                        posters.add(new Pair<Picture, TraktItem>(season.getPoster(), s));
                        // Seasons with a zero episode count and no episodes are not written,
                        // though their posters were already queued above.
                        if (s.getEpisodeCount() != 0 || !s.getEpisodes().isEmpty()) {
                            seasons.add(s);
                        }
                    }
                    ImageLoader.saveImagePictures(posters);
                    DatabaseManager.getInstance().updateItems(r, true,
                            seasons, null, Values.ITEM.SEASON);
                }
                // Runs whether or not the Show was found.
                TmdbImages images = new TmdbImages();
                images.getPosters().add(data.getPoster());
                images.getBackdrops().add(data.getBackdrop());
                ImageLoader.saveImages(images, show, true, null);
            }
        });
        realm.close();
    }

    /**
     * Writes Trakt episodes for one season and fills gaps in the stored Season whose id is
     * record.title + "s" + season number.
     */
    final void saveEpisodes(final ProgressRecord record, final List<Episode> data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmQuery<Season> query = r.where(Season.class);
                query.equalTo("id", record.title + "s" + record.progress);
                Season season = query.findFirst();
                if (season != null) {
                    if (season.getEpisodeCount() == 0) {
                        // Only a zero count is filled, e.g. 10 returned episodes turn 0 into 10;
                        // an existing count stays.
                        season.setEpisodeCount(data.size());
                    }
                    // The end year is likewise filled only when 0, from the last episode's
                    // first-aired timestamp in the device's default time zone.
                    if (season.getEndYear() == 0 && !data.isEmpty()) {
                        Episode lastEpisode = data.get(data.size() - 1);
                        if (lastEpisode != null && lastEpisode.getFirstAiredTimeStamp() > 0) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(lastEpisode.getFirstAiredTimeStamp());
                            season.setEndYear(cal.get(Calendar.YEAR));
                        }
                    }
                }
                // The episodes are written even when that Season is not stored.
                List<TraktItem> epList = new ArrayList<>(data);
                DatabaseManager.getInstance().updateItems(r, true, epList,
                        null, Values.ITEM.EPISODE);
            }
        });
        realm.close();
    }

    /**
     * Writes Trakt seasons for the stored Show whose id is record.name; when that Show is missing
     * nothing is written.
     */
    final void saveSeasons(final SeasonRecord record, final List<Season> data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmQuery<Show> query = r.where(Show.class);
                query.equalTo("id", record.name);
                Show show = query.findFirst();
                if (show != null) {
                    // The season count is only filled when stored as 0, and it then skips season
                    // number 0, e.g. numbers 0, 1 and 2 give 2.
                    if (show.getNumberSeasons() == 0) {
                        int count = 0;
                        for (Season s : data) {
                            if (s.getNumber() != 0) {
                                count++;
                            }
                        }
                        show.setNumberSeasons(count);
                    }
                    List<TraktItem> seasons = new ArrayList<>(data);
                    DatabaseManager.getInstance().updateItems(r, true, seasons,
                            null, Values.ITEM.SEASON);
                }
            }
        });
        realm.close();
    }

    /**
     * Creates the instance and the job dispatcher on first use. A failing dispatcher construction
     * is ignored and tried again by scheduleSyncIfNeeded.
     */
    public static TraktUpdaterManager getInstance() {
        if (instance == null) {
            instance = new TraktUpdaterManager();
            try {
                jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(SeriesMateApp
                        .getAppContext()));
            } catch (Exception ignored) {

            }
        }
        return instance;
    }

    /**
     * While syncState is INCOMPLETE, schedules or cancels the background job according to the
     * background sync preference, clears the custom lists timestamp, checks last activities and
     * refreshes the token. Settings are fetched whenever none are stored, whatever the state.
     */
    private void scheduleSyncIfNeeded() {
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            syncState = LocalSyncState.INCOMPLETE;
            return;
        }

        if (syncState == LocalSyncState.INCOMPLETE) {
            if (jobDispatcher == null) {
                try {
                    jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(SeriesMateApp
                            .getAppContext()));
                } catch (Exception ignored) {

                }
            }
            if (jobDispatcher != null) {
                // With background sync on, the job is scheduled through mustSchedule; with it off,
                // every dispatcher job is cancelled.
                if (PreferenceUtils.isTraktBackgroundSync(SeriesMateApp.getAppContext())) {
                    // schedule sync job
                    jobDispatcher.mustSchedule(SyncJobFactory.create(jobDispatcher));
                } else {
                    jobDispatcher.cancelAll();
                }
            }
        }

        // Independent of syncState, so missing settings are fetched on every start until one
        // succeeds.
        if (DatabaseManager.getInstance().getSettings() == null) {
            fetchUserSettings();
        }

        // The activity check runs with isUserAction true, so changed watched or collection data
        // leads to full passes. The token refresh follows without waiting for it.
        if (syncState == LocalSyncState.INCOMPLETE) {
            // reset custom lists updated at timestamp
            TraktPreferences.setCustomListsUpdatedAt(SeriesMateApp.getAppContext(), null);
            // get last activities (this calls for updates)
            checkLastActivities(true);
            // refresh access token if needed
            refreshAccessToken();
        }
    }

    /**
     * Fetches the items of one custom list by slug and replaces the stored list's item Ids. On
     * failure, or when the list is no longer stored, its updatedAt is cleared and the global
     * custom lists timestamp reset. The empty updatedAt then differs from the server value in
     * updateCustomLists, so the list is fetched again there.
     */
    private void loadCustomListItems(final String listSlug) {
        TraktApi.getInstance().getTraktListItems(
                false, "me", listSlug, Values.ITEM.ALL, false,
                new TraktApi.ApiResultCallback<List<TraktItem>>() {
                    @Override
                    public void onResult(Response response, boolean success,
                            List<TraktItem> data) {
                        Realm realm = Realm.getDefaultInstance();
                        RealmQuery<CustomList> query = realm.where(CustomList.class);
                        query.equalTo("ids.slug", listSlug);
                        // Read from the Realm opened in this callback and changed later only in
                        // transactions on that same Realm.
                        final CustomList customList = query.findFirst();
                        if (success && customList != null && data != null) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm r) {
                                    RealmList<Ids> ids = new RealmList<>();
                                    for (TraktItem item : data) {
                                        // Each item's Ids are upserted and collected into a new
                                        // RealmList that replaces the old one.
                                        ids.add(r.copyToRealmOrUpdate(item.getIds()));
                                    }
                                    // isValid skips the write if the list was deleted since the
                                    // query, as updateCustomLists deletes all lists before
                                    // re-inserting them.
                                    if (customList.isValid()) {
                                        customList.setItemsIds(ids);
                                    }
                                }
                            });
                            // RefreshEvent is posted only after a successful write.
                            EventBus.getDefault().post(new RefreshEvent());
                        } else {
                            if (customList != null && customList.isValid()) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm r) {
                                        customList.setUpdatedAt("");
                                    }
                                });
                            }
                            // reset custom lists updated at timestamp
                            TraktPreferences.setCustomListsUpdatedAt(SeriesMateApp
                                    .getAppContext(), null);
                        }
                        // Closed on both branches after their transactions.
                        realm.close();
                    }
                });
    }

    /**
     * Starts the sync service with the given extras.
     */
    public synchronized void startSyncService(boolean isUserAction, Intent service) {
        // set sync status to in progress
        PreferenceUtils.setSyncStatus(SyncStatus.IN_PROGRESS);

        // set default values if not specified before
        if (!service.hasExtra("full_watched")) {
            // A default is added only when the pass's full_ key is missing, and then its enable
            // flag is set to true. For example, an intent with only full_collected still enables
            // the watched and episodes info passes with full set to isUserAction.
            service.putExtra("full_watched", isUserAction);
            service.putExtra("watched", true);
        }
        if (!service.hasExtra("full_collected")) {
            service.putExtra("full_collected", isUserAction);
            service.putExtra("collected", true);
        }
        if (!service.hasExtra("full_episodes_info")) {
            service.putExtra("full_episodes_info", isUserAction);
            service.putExtra("episodes_info", true);
        }
        // ContextCompat starts a foreground service on newer platforms and a plain service on
        // older ones. IN_PROGRESS is already stored at this point, so steps running meanwhile no
        // longer see PENDING.
        androidx.core.content.ContextCompat.startForegroundService(SeriesMateApp
                .getAppContext(), service);
    }

    /**
     * Refreshes one show's watched or collected progress. A single SeasonRecord runs through the
     * matching step with full true on a background-priority thread, so the request is sent even if
     * progress is stored. Any type other than COLLECTED takes the watched path.
     */
    public void syncShowProgress(Show show, final Values.PROGRESS type) {
        final List<SeasonRecord> records = new ArrayList<>();
        SeasonRecord record = new SeasonRecord();
        record.name = show.getPrimaryKey();
        record.notes = show.getTitle();
        record.firstId = show.getIds().getTmdb();
        record.lastId = show.getIds().getTvdb();
        record.count = show.getNumberSeasons();
        records.add(record);

        // A separate thread is used because the step is synchronized and may wait for another pass
        // holding the lock.
        new Thread(new Runnable() {
            @Override public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (type == Values.PROGRESS.COLLECTED) {
                    // sync collection progress of shows
                    collectionProgressStep(true, records, 0);
                } else {
                    // sync watched progress of shows
                    watchedProgressStep(true, records, 0);
                }
            }
        }).start();
    }

    // get Trakt progress of all shows in collection
    public synchronized void updateCollectionProgress(boolean isFullUpdate) {

        // Builds one SeasonRecord per show from getShowsInProgress(COLLECTION) and starts
        // collectionProgressStep at 0.
        Realm realm = Realm.getDefaultInstance();
        List<Show> shows = DatabaseManager.getInstance()
                .getShowsInProgress(realm, Values.DATASOURCE.COLLECTION);

        List<SeasonRecord> records = new ArrayList<>();
        for (Show show : shows) {
            // name gets the primary key, notes the title, firstId and lastId the TMDB and TVDB
            // ids, and count the season count.
            SeasonRecord record = new SeasonRecord();
            record.name = show.getPrimaryKey();
            record.notes = show.getTitle();
            record.firstId = show.getIds().getTmdb();
            record.lastId = show.getIds().getTvdb();
            record.count = show.getNumberSeasons();
            records.add(record);
        }

        Logger.d(TraktUpdaterManager.class.getSimpleName(),
                "updateProgressCollectionShows, force=" + isFullUpdate +
                        " num shows: " + records.size());

        // and start over
        collectionProgressStep(isFullUpdate, records, 0);

        // Closed once the first step returns; the records hold values read from the Show objects,
        // not the objects themselves.
        realm.close();
    }

    // get Trakt progress of all shows in watchlist and watched list
    public synchronized void updateWatchedProgress(boolean isFullUpdate) {

        Realm realm = Realm.getDefaultInstance();
        // Shows from the watchlist and the watched list are combined into one list before the
        // records are built.
        List<Show> shows = DatabaseManager.getInstance().getShowsInProgress(realm, Values
                .DATASOURCE.WATCHLIST);
        shows.addAll(DatabaseManager.getInstance().getShowsInProgress(realm, Values
                .DATASOURCE.WATCHEDLIST));

        List<SeasonRecord> records = new ArrayList<>();
        for (Show show : shows) {
            SeasonRecord record = new SeasonRecord();
            record.name = show.getPrimaryKey();
            record.notes = show.getTitle();
            record.firstId = show.getIds().getTmdb();
            record.lastId = show.getIds().getTvdb();
            record.count = show.getNumberSeasons();
            records.add(record);
        }

        Logger.d(TraktUpdaterManager.class.getSimpleName(),
                "updateProgressWatchedShows, force=" + isFullUpdate +
                        " num shows: " + records.size());

        // and start over
        watchedProgressStep(isFullUpdate, records, 0);

        // Closed after the first watched step returns, as in updateCollectionProgress.
        realm.close();
    }

    // refresh seasons and episodes info of a single show
    public void syncShowSeasons(Show show) {
        // Refreshes one show's seasons and then its episodes. A one-record list goes through
        // seasonsInfoStep with full true and lastSeasonOnly false on a background-priority thread,
        // so every season of the show is requested again.
        final List<SeasonRecord> records = new ArrayList<>();
        SeasonRecord record = new SeasonRecord();
        record.name = show.getPrimaryKey();
        record.notes = show.getTitle();
        record.firstId = show.getIds().getTmdb();
        record.lastId = show.getIds().getTvdb();
        record.count = show.getNumberSeasons();
        records.add(record);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                seasonsInfoStep(true, false, records, 0);
            }
        }).start();
    }

    public synchronized void refreshSeasonsInfo(boolean full) {
        // Covers all listed shows and all their seasons; full decides whether shows and seasons
        // that already hold enough are requested again.
        refreshSeasonsInfoFiltered(full, false);
    }

    // get Trakt season information for all shows (number of episodes)
    public synchronized void refreshSeasonsInfoFiltered(boolean full, boolean lastSeasonOnly) {
        Logger.d(TraktUpdaterManager.class.getSimpleName(),
                "updateShowsSeasonsInfo");

        // Builds the show list, turns it into SeasonRecords and starts seasonsInfoStep at 0.
        Realm realm = Realm.getDefaultInstance();
        List<Show> shows = new ArrayList<>();
        if (lastSeasonOnly) {
            RealmQuery<Show> query = realm.where(Show.class);
            // The group keeps the three ORs together so the status and hidden conditions apply to
            // all of them. A show in any of the three lists qualifies only if its status is
            // neither "ended" nor "canceled" and it is not hidden.
            query.beginGroup();
            query.equalTo("isInWatchedlist", Boolean.TRUE);
            query.or();
            query.equalTo("isInCollection", Boolean.TRUE);
            query.or();
            query.equalTo("isInWatchlist", Boolean.TRUE);
            query.endGroup();
            query.notEqualTo("status", "ended");
            query.notEqualTo("status", "canceled");
            query.equalTo("isHidden", Boolean.FALSE);
            shows.addAll(query.findAll());
        } else {
            // watched shows first, then watchlist and collection shows
            shows = DatabaseManager.getInstance()
                    .getShowsInProgress(realm, Values.DATASOURCE.WATCHEDLIST);
            // Watched shows come first, then watchlist and collection shows not already listed.
            // contains() keeps each show once in its first position, e.g. a show both watched and
            // collected stays where the watched list put it.
            List<Show> showsInWatchlist = DatabaseManager.getInstance()
                    .getShowsInProgress(realm, Values.DATASOURCE.WATCHLIST);
            List<Show> showsInCollection = DatabaseManager.getInstance()
                    .getShowsInProgress(realm, Values.DATASOURCE.COLLECTION);
            for (Show show : showsInWatchlist) {
                if (!shows.contains(show)) {
                    shows.add(show);
                }
            }
            for (Show show : showsInCollection) {
                if (!shows.contains(show)) {
                    shows.add(show);
                }
            }
        }

        List<SeasonRecord> records = new ArrayList<>();
        for (Show show : shows) {
            SeasonRecord record = new SeasonRecord();
            record.name = show.getPrimaryKey();
            record.notes = show.getTitle();
            record.firstId = show.getIds().getTmdb();
            record.lastId = show.getIds().getTvdb();
            record.count = show.getNumberSeasons();
            records.add(record);
        }

        // and start over
        seasonsInfoStep(full, lastSeasonOnly, records, 0);

        // Closed once the first season step returns.
        realm.close();
    }

    /**
     * Call update of every item as full update.
     */
    public void restartSync() {
        // Back to INCOMPLETE so a later startSync repeats the startup work; the activity check
        // runs now with isUserAction true.
        syncState = LocalSyncState.INCOMPLETE;
        checkLastActivities(true);
    }

    public void updateCollection(final Values.ITEM item) {
        // Any kind other than SHOW or MOVIE throws before a request is sent.
        if (!(item == Values.ITEM.SHOW || item == Values.ITEM.MOVIE)) {
            throw new IllegalArgumentException("load Collection: only support MOVIE or SHOW");
        }

        if (DatabaseManager.getInstance().isLoggedIn()) {
            // The second argument is true only for shows.
            TraktApi.getInstance().getCollection(item, (item == Values.ITEM.SHOW),
                    new TraktApi.ApiResultCallback<List<TraktItem>>() {
                        @Override
                        public void onResult(Response response, boolean success,
                                List<TraktItem> data) {
                            if (success) {
                                Realm realm = Realm.getDefaultInstance();
                                // success alone decides here; data goes to addToCollection as
                                // received, and no event is posted by this method on success.
                                DatabaseManager.getInstance().addToCollection(realm, data, item);
                                realm.close();
                            } else {
                                // error or collection is empty, reset timestamp
                                switch (item) {
                                    // On failure the matching last-collected timestamp is cleared,
                                    // the episodes one for shows, and a COLLECTION event is
                                    // posted.
                                    case SHOW:
                                        TraktPreferences.setEpisodesActivityLastCollected(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case MOVIE:
                                        TraktPreferences.setMoviesActivityLastCollected(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                }
                                EventBus.getDefault()
                                        .post(new DataSourceEvent(Values
                                                .DATASOURCE.COLLECTION));
                            }
                        }
                    });
        } else {
            // Without login no request is made, but the COLLECTION event is still posted.
            EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE
                    .COLLECTION));
        }
    }

    /**
     * Fetches the user's custom lists, keeps locally held items and hidden flags, and replaces all
     * stored lists. It then loads items for lists that are new or whose updatedAt changed, one
     * every 50 ms.
     */
    public void updateCustomLists() {
        TraktApi.getInstance().getTraktLists("me", new TraktApi.ApiResultCallback<List<CustomList>>() {
            @Override
            public void onResult(Response response, boolean success, final List<CustomList> data) {
                if (success) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Merging and writing run on a background-priority thread with its own
                            // Realm.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                            Realm realm = Realm.getDefaultInstance();
                            // Live results of every stored list, used for matching and later
                            // deleted in the transaction below.
                            final RealmResults<CustomList> lists = realm.where(CustomList.class).findAll();
                            List<String> updateList = new ArrayList<>();
                            for (CustomList ret : data) {
                                // Server and stored lists are matched through indexOf, i.e.
                                // CustomList equality.
                                int index = lists.indexOf(ret);
                                if (index >= 0) {
                                    // was updated ?
                                    CustomList cr = lists.get(index);
                                    RealmList<Ids> items = new RealmList<>();
                                    // unmanaged realm list
                                    if (cr.getItemsIds() != null) {
                                        // Stored Ids are copied field by field into unmanaged
                                        // objects so they outlive deleteAllFromRealm below and are
                                        // written back with the new list.
                                        for (Ids m : cr.getItemsIds()) {
                                            Ids n = new Ids();
                                            n.setSlug(m.getSlug());
                                            n.setTrakt(m.getTrakt());
                                            n.setTmdb(m.getTmdb());
                                            n.setTvdb(m.getTvdb());
                                            n.setImdb(m.getImdb());
                                            n.setTvrage(m.getTvrage());
                                            items.add(n);
                                        }
                                    }
                                    // Hidden flag and items come from the stored copy; all other
                                    // fields come from the server.
                                    ret.setHidden(cr.isHidden());
                                    ret.setItemsIds(items);
                                    // A list is reloaded when the server's updatedAt is non-empty
                                    // and differs from the stored one. For example, a stored ""
                                    // left by a failed item load differs from any server value.
                                    if (!TextUtils.isEmpty(ret.getUpdatedAt()) &&
                                            !ret.getUpdatedAt().equals(cr.getUpdatedAt())) {
                                        updateList.add(ret.getIds().getSlug());
                                    }
                                } else {
                                    // does not exist - get items
                                    updateList.add(ret.getIds().getSlug());
                                }
                            }

                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm r) {
                                    // Deleting every stored list first removes lists gone from the
                                    // server before the merged ones are inserted.
                                    lists.deleteAllFromRealm();
                                    r.copyToRealmOrUpdate(data);
                                }
                            });
                            // Posted before the item loads, each of which posts its own
                            // RefreshEvent after a successful write.
                            EventBus.getDefault().post(new RefreshEvent());

                            for (int i = 0; i < updateList.size(); i++) {
                                final int index = i;
                                // Loads are staggered by index * 50 ms, e.g. the third slug starts
                                // after 100 ms.
                                ThreadUtils.runOnTimer(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCustomListItems(updateList.get(index));
                                    }
                                }, i * 50);
                            }
                            // Each load opens its own Realm, so this one can be closed while they
                            // are pending.
                            realm.close();
                        }
                    }).start();
                } else {
                    // error or list is empty, reset timestamp again
                    TraktPreferences.setCustomListsUpdatedAt(SeriesMateApp.getAppContext(), null);
                }
            }
        });
    }

    /**
     * Only SHOW sends requests, three of them, for the calendar, watched progress and collected
     * progress sections; MOVIE passes the check and does nothing. Each answer clears its flag on
     * all stored shows, then sets it again on shows whose id equals the item's Trakt id as a
     * string. It then posts a WATCHEDLIST event.
     */
    public void updateHiddenItems(final Values.ITEM item) {
        if (!(item == Values.ITEM.SHOW || item == Values.ITEM.MOVIE)) {
            throw new IllegalArgumentException(
                    "loadHiddenItems: only support MOVIE or SHOW");
        }

        if (DatabaseManager.getInstance().isLoggedIn()) {
            if (item == Values.ITEM.SHOW) {
                // get hidden calendar items
                TraktApi.getInstance().getHiddenItems(1, 1000, item, Values.HIDDEN_SECTION
                        .CALENDAR, false, new TraktApi.ApiResultCallback<List<TraktItem>>() {
                    @Override
                    public void onResult(Response response, boolean success,
                            List<TraktItem> data) {
                        // Clearing before setting makes the local flags follow the server list
                        // exactly, e.g. a show no longer returned loses its flag.
                        if (success) {
                            // Everything up to the event is inside try, so any exception, e.g.
                            // from a null data list, resets the shows hidden timestamp instead.
                            try {
                                Realm realm = Realm.getDefaultInstance();

                                RealmQuery<Show> query = realm.where(Show.class);
                                query.equalTo("isHiddenCalendar", Boolean.TRUE);
                                final RealmResults<Show> shows = query.findAll();
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm r) {
                                        for (Show show : shows) {
                                            show.setHiddenCalendar(false);
                                        }
                                    }
                                });

                                for (TraktItem item : data) {
                                    query = realm.where(Show.class);
                                    query.equalTo("id", String.valueOf(item.getIds().getTrakt()));
                                    final Show show = query.findFirst();
                                    if (show != null) {
                                        // One transaction per hidden show. Calendar-hidden shows
                                        // also lose notifications, and calendar widgets and
                                        // episode notifications are refreshed in each transaction.
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm r) {
                                                show.setHiddenCalendar(true);
                                                show.setNotifications(false);
                                                WidgetRefresher.notifyCalendarWidgets();
                                                NotificationsHelper
                                                        .scheduleEpisodesNotifications(
                                                                SeriesMateApp.getAppContext());
                                            }
                                        });
                                    }
                                }

                                realm.close();
                                EventBus.getDefault()
                                        .post(new DataSourceEvent(Values
                                                .DATASOURCE.WATCHEDLIST));
                            } catch (Exception ignored) {
                                // error, reset timestamp
                                TraktPreferences.setShowsActivityLastHidden(
                                        SeriesMateApp.getAppContext(), null);
                                Logger.e(
                                        TraktUpdaterManager.class.getSimpleName(),
                                        "Error updating hidden items");
                            }
                        } else {
                            // error, reset timestamp
                            TraktPreferences.setShowsActivityLastHidden(
                                    SeriesMateApp.getAppContext(), null);
                        }
                    }
                });

                // get hidden watched items
                TraktApi.getInstance().getHiddenItems(1, 1000, item, Values.HIDDEN_SECTION
                                .PROGRESS_WATCHED,
                        false, new TraktApi.ApiResultCallback<List<TraktItem>>() {
                            @Override
                            public void onResult(Response response, boolean success, final List<TraktItem>
                                    data) {
                                if (success) {
                                    try {
                                        Realm realm = Realm.getDefaultInstance();

                                        RealmQuery<Show> q = realm.where(Show.class);
                                        // Same clear-then-set scheme for isHidden, matched by
                                        // Trakt id.
                                        q.equalTo("isHidden", Boolean.TRUE);
                                        final RealmResults<Show> shows = q.findAll();
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm r) {
                                                for (Show show : shows) {
                                                    show.setIsHidden(false);
                                                }
                                            }
                                        });

                                        for (TraktItem item : data) {
                                            q = realm.where(Show.class);
                                            q.equalTo("id", String.valueOf(item.getIds().getTrakt()));
                                            final Show show = q.findFirst();
                                            if (show != null) {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm r) {
                                                        show.setIsHidden(true);
                                                    }
                                                });
                                            }
                                        }

                                        realm.close();
                                        EventBus.getDefault()
                                                .post(new DataSourceEvent(Values
                                                        .DATASOURCE.WATCHEDLIST));
                                    } catch (Exception ignored) {
                                        // error, reset timestamp
                                        TraktPreferences.setShowsActivityLastHidden(SeriesMateApp
                                                .getAppContext(), null);
                                        Logger.e(
                                                TraktUpdaterManager.class.getSimpleName(),
                                                "Error updating hidden items");
                                    }
                                } else {
                                    // error, reset timestamp
                                    TraktPreferences.setShowsActivityLastHidden(
                                            SeriesMateApp.getAppContext(), null);
                                }
                            }
                        });

                // get hidden collected items
                TraktApi.getInstance().getHiddenItems(1, 1000, item, Values.HIDDEN_SECTION
                                .PROGRESS_COLLECTED,
                        false, new TraktApi.ApiResultCallback<List<TraktItem>>() {
                            @Override
                            public void onResult(Response response, boolean success, final List<TraktItem>
                                    data) {
                                if (success) {
                                    try {
                                        Realm realm = Realm.getDefaultInstance();

                                        RealmQuery<Show> q = realm.where(Show.class);
                                        // Same scheme for isHiddenCollected. A failure in any of
                                        // the three sections resets the same shows hidden
                                        // timestamp.
                                        q.equalTo("isHiddenCollected", Boolean.TRUE);
                                        final RealmResults<Show> shows = q.findAll();
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm r) {
                                                for (Show show : shows) {
                                                    show.setHiddenCollected(false);
                                                }
                                            }
                                        });

                                        for (TraktItem item : data) {
                                            q = realm.where(Show.class);
                                            q.equalTo("id", String.valueOf(item.getIds().getTrakt()));
                                            final Show show = q.findFirst();
                                            if (show != null) {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm r) {
                                                        show.setHiddenCollected(true);
                                                    }
                                                });
                                            }
                                        }

                                        realm.close();
                                        EventBus.getDefault()
                                                .post(new DataSourceEvent(Values
                                                        .DATASOURCE.WATCHEDLIST));
                                    } catch (Exception ignored) {
                                        // error, reset timestamp
                                        TraktPreferences.setShowsActivityLastHidden(SeriesMateApp
                                                .getAppContext(), null);
                                        Logger.e(
                                                TraktUpdaterManager.class.getSimpleName(),
                                                "Error updating hidden items");
                                    }
                                } else {
                                    // error, reset timestamp
                                    TraktPreferences.setShowsActivityLastHidden(
                                            SeriesMateApp.getAppContext(), null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reloads rated items into favorites through addToFavorites, and no item kind is rejected. On
     * failure the last-rated timestamp of that kind is reset where the switch has a case for it,
     * and a RATED event is posted.
     */
    public void updateRatings(final Values.ITEM item) {
        if (DatabaseManager.getInstance().isLoggedIn()) {
            // The second argument is true only for shows.
            TraktApi.getInstance().getRatings(item, (item == Values.ITEM.SHOW),
                    new TraktApi.ApiResultCallback<List<TraktItem>>() {
                        @Override
                        public void onResult(Response response, boolean success,
                                List<TraktItem> data) {
                            if (success) {
                                Realm realm = Realm.getDefaultInstance();
                                DatabaseManager.getInstance().addToFavorites(realm, data, item);
                                realm.close();
                            } else {
                                // error or rated list is empty, reset timestamp
                                switch (item) {
                                    case SHOW:
                                        TraktPreferences.setShowsActivityLastRated(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case SEASON:
                                        TraktPreferences.setSeasonsActivityLastRated(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case EPISODE:
                                        TraktPreferences.setEpisodesActivityLastRated(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case MOVIE:
                                        TraktPreferences.setMoviesActivityLastRated(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                }
                                EventBus.getDefault()
                                        .post(new DataSourceEvent(Values
                                                .DATASOURCE.RATED));
                            }
                        }
                    });
        } else {
            // Without login no request is made, but the RATED event is still posted.
            EventBus.getDefault()
                    .post(new DataSourceEvent(Values.DATASOURCE.RATED));
        }
    }

    public void updateWatchedlist(final Values.ITEM item) {
        // Only SHOW and MOVIE are accepted; any other kind throws before a request.
        if (!(item == Values.ITEM.SHOW || item == Values.ITEM.MOVIE)) {
            throw new IllegalArgumentException("load Watchedlist: only support MOVIE or SHOW");
        }

        if (DatabaseManager.getInstance().isLoggedIn()) {
            TraktApi.getInstance().getWatchedlist(item, (item == Values.ITEM.SHOW),
                    new TraktApi.ApiResultCallback<List<TraktItem>>() {
                        @Override
                        public void onResult(Response response, boolean success,
                                List<TraktItem> data) {
                            if (success) {
                                Realm realm = Realm.getDefaultInstance();
                                // On success the data goes to addToWatchedlist, and no event is
                                // posted here.
                                DatabaseManager.getInstance().addToWatchedlist(realm, data, item);
                                realm.close();
                            } else {
                                // error or watched list is empty, reset timestamp
                                // reset last watched at timestamp
                                switch (item) {
                                    case SHOW:
                                        // For shows the episodes last-watched timestamp is reset.
                                        TraktPreferences.setEpisodesActivityLastWatched(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case MOVIE:
                                        TraktPreferences.setMoviesActivityLastWatched(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                }
                                EventBus.getDefault()
                                        .post(new DataSourceEvent(Values
                                                .DATASOURCE.WATCHEDLIST));
                            }
                        }
                    });
        } else {
            // Without login only the WATCHEDLIST event is posted.
            EventBus.getDefault()
                    .post(new DataSourceEvent(Values.DATASOURCE.WATCHEDLIST));
        }
    }

    public void updateWatchlist(final Values.ITEM item) {
        // Accepts any item kind. On failure the last-watchlisted timestamp of that kind is reset
        // and a WATCHLIST event is posted; without login only the event is posted.
        if (DatabaseManager.getInstance().isLoggedIn()) {
            TraktApi.getInstance().getWatchlist(item, (item == Values.ITEM.SHOW),
                    new TraktApi.ApiResultCallback<List<TraktItem>>() {
                        @Override
                        public void onResult(Response response, boolean success,
                                List<TraktItem> data) {
                            if (success) {
                                Realm realm = Realm.getDefaultInstance();
                                DatabaseManager.getInstance().addToWatchlist(realm, data, item);
                                realm.close();
                            } else {
                                // error or watchlist is empty, reset timestamp
                                switch (item) {
                                    case SHOW:
                                        TraktPreferences.setShowsActivityLastWatchlisted(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case SEASON:
                                        TraktPreferences.setSeasonsActivityLastWatchlisted(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case EPISODE:
                                        TraktPreferences.setEpisodesActivityLastWatchlisted(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                    case MOVIE:
                                        TraktPreferences.setMoviesActivityLastWatchListed(
                                                SeriesMateApp.getAppContext(), null);
                                        break;
                                }
                                EventBus.getDefault()
                                        .post(new DataSourceEvent(Values
                                                .DATASOURCE.WATCHLIST));
                            }
                        }
                    });
        } else {
            EventBus.getDefault()
                    .post(new DataSourceEvent(Values.DATASOURCE.WATCHLIST));
        }
    }

    /**
     * Starts the sync if the user is logged in.
     */
    public void startSync() {
        // Logging out only resets syncState; job scheduling and settings are left as they are.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            syncState = LocalSyncState.INCOMPLETE;
            return;
        }
        scheduleSyncIfNeeded();
    }

    /**
     * Starts the sync service for watched, collected and episodes info.
     */
    public synchronized void startFullSync(boolean isUserAction) {
        Intent service = new Intent(SeriesMateApp.getAppContext(),
                SyncIntentService.class);
        service.putExtra("full_watched", isUserAction);
        service.putExtra("full_collected", isUserAction);
        // Episodes info is never full from here, even for user actions; only watched and collected
        // follow isUserAction.
        service.putExtra("full_episodes_info", false);
        service.putExtra("watched", true);
        service.putExtra("collected", true);
        service.putExtra("episodes_info", true);

        // All keys are already set, so startSyncService adds no defaults and only stores
        // IN_PROGRESS and starts the service.
        startSyncService(isUserAction, service);
    }

}
