/*
 * Checks that episode alarms are scheduled only when the extra-features purchase is owned, that a
 * fired alarm posts a new-episode notification leading to the episode screen, and that the alarms
 * survive a process restart followed by the daily sync job. setUp puts two shows on the account's
 * watchlist and hides one from the calendar, so only the other show's episodes should get alarms.
 * Alarms are read back through Robolectric's ShadowAlarmManager and filtered by the component
 * their PendingIntent starts. tearDown resets the owned purchases and the tablet layout flag.
 */
package com.dordabex.seriesmate.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.TestPurchases;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.jobs.SyncJobFactory;
import com.dordabex.seriesmate.jobs.SyncService;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms for the followed shows' coming episodes, and their notifications; behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        String token = TestSupport.accountToken();
        // The Midnight Ledger's second season starts in two days; Orbit Station Nine's in 20 days,
        // but it is hidden from the calendar
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1004}},{\"ids\":{\"trakt\":1002}}]}");
        // Hiding 1002 from the calendar is what keeps its episodes without alarms; the tests below
        // check that every alarm carries show 1004.
        TestSupport.call("POST", "users/hidden/calendar", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
    }

    @After
    public void tearDown() {
        TestPurchases.clear();
        SeriesMateApp.setTabletLayout(false);
    }

    /**
     * Alarms whose PendingIntent starts NotificationsService; the tests treat these as the episode
     * alarms.
     */
    private List<Intent> episodeAlarms() {
        return alarms(NotificationsService.class);
    }

    /** The intents of the scheduled alarms that start the given component. */
    private static List<Intent> alarms(Class<?> component) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<Intent> intents = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // getSavedIntent recovers the Intent wrapped in each alarm's PendingIntent; matching
            // on the class name separates episode alarms from the sync job's alarm.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (component.getName().equals(intent.getComponent().getClassName())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    @Test
    public void anUnlockedUserIsNotifiedWhenAComingEpisodeAirs() throws Exception {
        // Owning the product unlocks the feature; the sync services then run and schedule the
        // alarms.
        TestPurchases.own(AppConstants.extraFeaturesProductId);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the alarm that fires first, taken before it is sent so its
        // trigger time can be checked.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        for (Intent alarm : episodeAlarms()) {
            assertEquals("1004", alarm.getStringExtra("show_id"));
        }
        assertEquals(3, episodeAlarms().size());
        assertEquals(0, first.getTriggerAtMs() % 60000); // set on the minute
        // Sending the PendingIntent by hand plays the alarm firing; settle lets the notification
        // service run.
        first.operation.send();
        TestSupport.settle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Only notifications on the new_episode channel count; the last match is kept, and if none
        // was posted, shown stays null and the title check fails.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("new_episode".equals(notification.getChannelId())) {
                shown = notification;
            }
        }
        assertEquals("The Midnight Ledger", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("2x01 Cold Cash"));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EpisodesProfileActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens EpisodesProfileActivity on episode 1, the season opener named
        // in the 2x01 text.
        assertEquals(1, open.getIntExtra("episode_number", 0));
    }

    @Test
    public void aPayingUsersAlarmsOutliveTheDailyJobInANewProcess() throws Exception {
        TestPurchases.own(AppConstants.extraFeaturesProductId);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        assertEquals(3, episodeAlarms().size());
        // the daily job, as the background sync switch schedules it
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(RuntimeEnvironment.getApplication()));
        dispatcher.mustSchedule(SyncJobFactory.create(dispatcher));

        // Android starts a new process for it: the unlock was in memory, and no screen opens
        SeriesMateApp.setTabletLayout(false);
        // Calling the application's onCreate again, with no activity built, is how the new process
        // is played here.
        RuntimeEnvironment.getApplication().onCreate();
        TestSupport.settle();
        // The job's saved intent starts SyncService, and the sync services then run twice; the
        // count must still be 3, with alarms neither dropped nor doubled.
        Robolectric.buildService(SyncService.class, alarms(SyncService.class).get(0)).create().startCommand(0, 1);
        SyncTestSupport.runSyncServices();
        SyncTestSupport.runSyncServices();
        assertEquals(3, episodeAlarms().size());
    }

    @Test
    public void withoutThePurchaseNoEpisodeAlarmIsSet() throws Exception {
        // Same steps as the unlocked test but without TestPurchases.own, so the sync runs yet sets
        // no episode alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        assertEquals(0, episodeAlarms().size());
    }
}
