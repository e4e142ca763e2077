/*
 * Checks that sync stores the followed shows' seasons, episodes and progress in Realm, and that
 * the daily background job picks up changes made on the account elsewhere. Both tests fill the
 * account through the API with the shared token, sign in, and run the sync services through
 * SyncTestSupport before reading Realm. The second test turns background sync on in the settings
 * screens, takes the alarm's pending intent, and runs SyncService with it the way the alarm would.
 */
package com.dordabex.seriesmate.jobs;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.settings.SettingsActivity;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import io.realm.Realm;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily background sync and the foreground refresh of progress, seasons and episodes. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * The account's API token, used to change the account directly without going through the app.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        token = TestSupport.accountToken();
    }

    @Test
    public void theRefreshStoresSeasonsEpisodesAndProgressOfTheFollowedShows() throws Exception {
        TestSupport.call("POST", "sync/history", token, "{\"shows\":[{\"ids\":{\"trakt\":1002},\"seasons\":[{\"number\":1}]}]}");
        TestSupport.call("POST", "sync/collection", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();

        Realm realm = Realm.getDefaultInstance();
        Show orbit = realm.where(Show.class).equalTo("id", "1002").findFirst();
        // 5 of the 10 aired episodes watched, all 10 collected
        assertEquals(50.0, orbit.getPercentageWatched(), 0.01);
        // Ten episodes have aired and season 1 holds five of them, so 5/10 = 50% are watched and 5
        // remain; collecting the whole show gives 10/10 = 100%.
        assertEquals(5, orbit.getRemainingWatched());
        assertEquals(100.0, orbit.getPercentageCollected(), 0.01);
        assertEquals(3, realm.where(Season.class).equalTo("showId", "1002").findAll().size());
        // Fourteen episodes are stored across three seasons, four more than the ten that have
        // aired.
        assertEquals(14, realm.where(Episode.class).equalTo("showId", "1002").findAll().size());
        // Ids are built as show id, "s" and season number, then "e" and episode number; only
        // season 1 is fully watched.
        assertTrue(realm.where(Season.class).equalTo("id", "1002s1").findFirst().isInWatchedlist());
        assertFalse(realm.where(Season.class).equalTo("id", "1002s2").findFirst().isInWatchedlist());
        assertTrue(realm.where(Episode.class).equalTo("id", "1002s1e5").findFirst().isInWatchedlist());
        // Episode 1 of season 2 is collected but not watched, so the two flags are stored
        // separately.
        assertFalse(realm.where(Episode.class).equalTo("id", "1002s2e1").findFirst().isInWatchedlist());
        assertTrue(realm.where(Episode.class).equalTo("id", "1002s2e1").findFirst().isInCollection());
        realm.close();
    }

    @Test
    public void theDailyJobSyncsWhatChangedElsewhereThenFinishesAndStaysArmed() throws Exception {
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();

        // the user turns background sync on in the Trakt settings
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the Trakt entry moves to its sub-screen; top() then returns that newest
        // fragment, where the background sync switch lives.
        top(settings).findPreference(settings.getString(R.string.traktv)).performClick();
        TestSupport.settle();
        top(settings).findPreference(settings.getString(R.string.settings_key_trakt_background_sync)).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        // The first alarm is set more than 23 hours ahead, so turning sync on does not run it at
        // once.
        assertTrue(daily.triggerAtTime - System.currentTimeMillis() > 23 * 3600 * 1000L);

        // meanwhile a show is added to the watchlist on another device; a day later the alarm fires
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1004}}]}");
        // The alarm's PendingIntent holds the intent it would start, and SyncService is started
        // with that intent as if the alarm had fired.
        Intent job = shadowOf(daily.operation).getSavedIntent();
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, job).create().startCommand(0, 1);
        // Two passes let the services started by SyncService, and any they start in turn, finish.
        SyncTestSupport.runSyncServices();
        SyncTestSupport.runSyncServices();

        Realm realm = Realm.getDefaultInstance();
        Show ledger = realm.where(Show.class).equalTo("id", "1004").findFirst();
        assertTrue(ledger.isInWatchlist());
        assertEquals(2, realm.where(Season.class).equalTo("showId", "1004").findAll().size());
        realm.close();
        // After its work the service stops itself, while exactly one alarm stays scheduled for the
        // next day.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /**
     * The last fragment added to the manager is the screen on top after navigation.
     */
    private static PreferenceFragmentCompat top(SettingsActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }
}
