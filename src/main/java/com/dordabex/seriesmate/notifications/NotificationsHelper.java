/*
 * Sets up the app's notification channels and schedules one exact alarm per recent or upcoming
 * episode of each active show. Each alarm delivers a broadcast to NotificationsService at the
 * episode's air time plus a user-chosen offset in minutes. Scheduling runs on its own thread: it
 * first cancels the alarms of the previous run using the stored count, then, if notifications are
 * enabled, queries Realm and registers new alarms, and finally stores the new count. Request codes
 * are 101 plus a running counter, so the stored count is what lets the next run find and cancel
 * every earlier alarm.
 */
package com.dordabex.seriesmate.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import androidx.core.app.AlarmManagerCompat;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class NotificationsHelper {

    /**
     * Channels exist only on API 26 and later, so on older versions this method does nothing.
     * Importance and vibration are read from preferences at the moment each channel is created.
     */
    public static void createNotificationChannels(Context c) {

        if (UiUtils.isApiAtLeast(Build.VERSION_CODES.O)) {
            Logger.debug("NotificationsHelper", "creating notification Channels");
            NotificationManager notificationManager = NotificationsHelper.getNotificationManager(c);

            // The sound preference picks the importance: DEFAULT, which may play a sound, when it
            // is on, and LOW, which is silent, when it is off.
            NotificationChannel newEpisodeChannel =
                    new NotificationChannel("new_episode", c.getString(R.string.settings_enable_notifications_summary),
                            PreferenceUtils.isNotificationSound(c) ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);

            newEpisodeChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            newEpisodeChannel.enableVibration(PreferenceUtils.isNotificationVibrate(c));
            notificationManager.createNotificationChannel(newEpisodeChannel);

            // The sync and download channels use IMPORTANCE_MIN so their notifications stay quiet;
            // their string ids are what builders must pass to post to them.
            NotificationChannel backgroundSync = new NotificationChannel("background_sync", "Background sync",
                    NotificationManager.IMPORTANCE_MIN);
            backgroundSync.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(backgroundSync);

            NotificationChannel downloadComplete = new NotificationChannel("images_download", "Download complete",
                    NotificationManager.IMPORTANCE_MIN);
            downloadComplete.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(downloadComplete);
        }
    }

    /**
     * Returns null for a null context, so callers must handle a null manager.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns at once and does the work on a new thread, because it opens Realm and walks every
     * active show; failures are only logged. The thread keeps the given context until it finishes.
     */
    public static void scheduleEpisodesNotifications(final Context appContext) {
        Logger.debug("NotificationsHelper", "scheduleEpisodesNotifications");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (appContext != null) {

                    try {
                        int notificationsCounter = 0;

                        final AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        // An intent without extras is enough to cancel: PendingIntent matching
                        // ignores extras, so the same component and request code find the alarm
                        // set by an earlier run.
                        final Intent notificationIntent = new Intent(appContext, NotificationsService.class);

                        // remove old notifications
                        int currentNotificationsCount = PreferenceUtils.getNotificationCount(appContext);
                        // The bound is inclusive: with a stored count of 3 this cancels request
                        // codes 101 to 104, which covers codes 102 to 104 from the last run.
                        for (int i = 0; i <= currentNotificationsCount; i++) {
                            PendingIntent pi = PendingIntent.getBroadcast(appContext, 101 + i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            if (pi != null) {
                                alarmManager.cancel(pi);
                            }
                        }

                        if (PreferenceUtils.isNotificationsEnabled(appContext)) {
                            Logger.debug("NotificationsHelper", "notifications are enable");

                            // The offset stays 0 when the preference is not an integer; for
                            // example "abc" makes Integer.valueOf throw, and the error is logged.
                            int notificationOffset = 0;
                            DateTime dt = new DateTime();
                            try {
                                String offsetString = PreferenceUtils.getNotificationOffset(appContext);
                                Logger.debug("NotificationsHelper", "notifications offset: " + offsetString + " minutes");
                                notificationOffset = Integer.valueOf(offsetString);
                                dt.plusMinutes(notificationOffset);
                            } catch (Exception e) {
                                Logger.error("NotificationsHelper", "error converting notification offset to integer");
                            }

                            // Realm instances belong to the thread that opened them, so this one
                            // is used only inside this thread and closed in the finally block
                            // below.
                            final Realm realm = Realm.getDefaultInstance();
                            try {

                            final List<Show> shows = DatabaseManager.getInstance().getActiveShows(realm, true);

                            RealmQuery q;

                            for (Show show : shows) {
                                RealmResults<Episode> eps = null;
                                try {
                                    q = realm.where(Episode.class);
                                    // Episodes are linked to their show by a showId equal to the
                                    // show's primary key.
                                    q.equalTo("showId", show.getPrimaryKey());

                                    // limit the episodes by their first aired timestamp, three days ahead
                                    DateTime dt3Days = new DateTime().minusDays(3);
                                    // The lower bound is three days before now, so recently aired
                                    // episodes are returned too; those whose alarm time has
                                    // already passed are dropped below.
                                    q.greaterThan("firstAiredTimestamp", dt3Days.getMillis());
                                    eps = q.findAll();
                                } catch (Exception e) {
                                    Logger.error("NotificationsHelper", "Error setting notifications: " + e.getMessage());
                                }
                                if (eps != null) {
                                    for (Episode ep : eps) {
                                        // The counter grows for every episode returned, including
                                        // ones that get no alarm, so codes are unique within a run
                                        // and the stored count covers all of them.
                                        notificationsCounter++;

                                        Intent episodeIntent = new Intent(appContext, NotificationsService.class);
                                        // NotificationsService reads these three extras under the
                                        // same keys to find the episode again.
                                        episodeIntent.putExtra("show_id", String.valueOf(show.getPrimaryKey()));
                                        episodeIntent.putExtra("episode_number", ep.getNumber());
                                        episodeIntent.putExtra("season_number", ep.getSeason());

                                        // The first episode gets code 102. Each alarm needs its
                                        // own code, because extras do not tell PendingIntents
                                        // apart, and reusing a code with FLAG_UPDATE_CURRENT would
                                        // only replace the extras.
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 101 + notificationsCounter,
                                                episodeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                        // with offset
                                        long airTime = DateTimeUtils.getAirDateTime(show, ep.getFirstAiredTimeStamp()).getMillis()
                                                + TimeUnit.MILLISECONDS.convert(notificationOffset, TimeUnit.MINUTES);

                                        // The air time comes from DateTimeUtils and is shifted by
                                        // the offset; for example, a 20:00 airing with offset 15
                                        // fires at 20:15. Times already past get no alarm.
                                        if (airTime > System.currentTimeMillis()) {
                                            // RTC uses wall-clock time and does not wake the
                                            // device, so an alarm due while the device sleeps is
                                            // delivered when it next wakes.
                                            AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC, airTime, pendingIntent);
                                        }
                                    }
                                }
                            }

                            // Saved so the next run's cancel loop knows how many request codes to
                            // clear.
                            PreferenceUtils.setNotificationCount(appContext, notificationsCounter);

                            Logger.debug("NotificationsHelper", notificationsCounter + " notifications set for " + shows.size() + " shows");
                            } finally {
                                realm.close();
                            }
                        } else {
                            Logger.debug("NotificationsHelper", "notifications are disabled");
                        }
                    } catch (Exception e) {
                        // A failure here skips setNotificationCount, so the stored count keeps its
                        // earlier value.
                        Logger.error("NotificationsHelper", "error scheduling notifications: " + e.getMessage());
                    }
                } else {
                    Logger.debug("NotificationsHelper", "unable to scheduleEpisodesNotifications context is null");
                }
            }
        }).start();
    }
}
