/*
 * Runs one requested sync pass as a foreground service. It posts an ongoing low-priority
 * notification, reads six boolean extras, and calls TraktUpdaterManager for watched progress,
 * collection progress and season info, in that order. Each full_ extra only sets the argument of
 * its update, and an update runs only when its matching plain flag is true.
 */
package com.dordabex.seriesmate.jobs;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.UiUtils;

public class SyncIntentService extends IntentService {

    private Notification buildNotification() {

        // Notifications use the background_sync channel; from Android 8.0 priority comes from the
        // channel, so the minimum priority below is set only on older versions.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "background_sync");

        if(UiUtils.isApiAtLeast(16) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            mBuilder.setPriority(Notification.PRIORITY_MIN); // this is deprecated in API 26 but you can still use for below 26

        }
        // Marked ongoing so the user cannot swipe it away while the sync runs.
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.sync_in_progress));
        mBuilder.setSmallIcon(R.drawable.ic_action_refresh_dark);

        return  mBuilder.build();

    }

    public SyncIntentService() {

        super("SyncIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The service is put in the foreground with notification id 1 before any work starts, so
        // the notification stays for the whole sync.
        startForeground(1, buildNotification());

        // Every flag defaults to false, so a null intent or a missing extra skips that update;
        // full_episodes_info supplies the seasons-info argument.
        boolean fullWatched = false;
        boolean fullCollected = false;
        boolean fullSeasonsInfo = false;
        boolean watched = false;
        boolean collected = false;
        boolean seasonsInfo = false;

        if(intent != null) {

            if(intent.hasExtra("full_watched")) {

                fullWatched = intent.getBooleanExtra("full_watched", false);

            }

            if(intent.hasExtra("full_collected")) {

                fullCollected = intent.getBooleanExtra("full_collected", false);

            }

            if(intent.hasExtra("full_episodes_info")) {

                fullSeasonsInfo = intent.getBooleanExtra("full_episodes_info", false);

            }

            if(intent.hasExtra("watched")) {

                watched = intent.getBooleanExtra("watched", false);

            }

            if(intent.hasExtra("collected")) {

                collected = intent.getBooleanExtra("collected", false);

            }

            if(intent.hasExtra("episodes_info")) {

                seasonsInfo = intent.getBooleanExtra("episodes_info", false);

            }

        }

        if(watched) {

            TraktUpdaterManager.getInstance().updateWatchedProgress(fullWatched);

        }

        if(collected) {

            TraktUpdaterManager.getInstance().updateCollectionProgress(fullCollected);

        }

        if(seasonsInfo) {

            TraktUpdaterManager.getInstance().refreshSeasonsInfo(fullSeasonsInfo);

        }


    }
}
