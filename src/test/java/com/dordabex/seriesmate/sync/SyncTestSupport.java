package com.dordabex.seriesmate.sync;

import android.app.Application;
import android.content.Intent;

import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.jobs.SyncIntentService;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sync, notification and widget tests share: running the SyncIntentService that the app
 * starts (Robolectric only records a started service) until the sync is complete.
 */
public final class SyncTestSupport {

    private SyncTestSupport() {
    }

    /** Runs each SyncIntentService the app has started, as Android would, until the sync is done. */
    public static void runSyncServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 10; round++) {
            boolean started = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (SyncIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(SyncIntentService.class, intent).create().startCommand(0, 1);
                    started = true;
                }
            }
            TestSupport.settle();
            TestSupport.settle();
            if (!started && PreferenceUtils.getSyncStatus() == TraktUpdaterManager.SyncStatus.COMPLETE) {
                TestSupport.settle();
                return;
            }
        }
    }
}
