/*
 * Runs the scheduled sync job in two phases driven by EventBus completion events. onStartJob
 * records the sync time, subscribes, sets the TVDB token to an empty string and restarts the Trakt
 * sync; returning true keeps the job open. The first COMPLETE event starts the season-info,
 * watched and collection updates, and the next one unsubscribes and finishes the job.
 */
package com.dordabex.seriesmate.jobs;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dordabex.apihelper.api.tvdb.TvdbApi;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncService extends JobService {

    /**
     * True from onStartJob until the first COMPLETE event; it tells the event handler which phase
     * has just ended.
     */
    private boolean jobStarted = false;
    private JobParameters jobParams = null;

    @Override
    public boolean onStartJob(JobParameters params) {

        jobParams = params;

        jobStarted = true;

        Logger.d("sync-job-service", "Job Started : " + params.getTag());
        PreferenceUtils.setLastSyncTime(SeriesMateApp.getAppContext(), System.currentTimeMillis());
        EventBus.getDefault().register(this);

        TvdbApi.getInstance().setJsonWebToken("");

        TraktUpdaterManager.getInstance().restartSync();

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters job) {
        EventBus.getDefault().unregister(this);
        // Unsubscribes so events stop arriving once the system stops the job; returning false asks
        // for no reschedule.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemEvent event) {

        // Ignores events that arrive before this service has started a job.
        if(jobParams == null) return;

        //All sync finished
        if(event.item == TraktUpdaterManager.SyncStatus.COMPLETE) {

            if (jobStarted) {

                jobStarted = false;

                TraktUpdaterManager.getInstance().refreshSeasonsInfoFiltered(true, true);
                TraktUpdaterManager.getInstance().updateWatchedProgress(true);
                TraktUpdaterManager.getInstance().updateCollectionProgress(true);

            } else {

                EventBus.getDefault().unregister(this);
                // Second completion: the service unsubscribes first so no further events reach it,
                // then reports the job done without asking for a reschedule.
                jobFinished(jobParams, false);

            }

        }

    }
}
