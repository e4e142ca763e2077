/*
 * Defines the daily background sync: a recurring job tagged sync-job-service that runs
 * SyncService, keeps any job already scheduled under that tag, and retries with exponential
 * backoff.
 */
package com.dordabex.seriesmate.jobs;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

public class SyncJobFactory {

    public static Job create(FirebaseJobDispatcher dispatcher) {

        // The execution window is in seconds: 24 hours is 86400 and 25 hours is 90000.
        return dispatcher.newJobBuilder()
                .setService(SyncService.class)
                .setTag("sync-job-service")
                .setRecurring(true)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow((int)TimeUnit.SECONDS.convert(24, TimeUnit.HOURS), (int)TimeUnit.SECONDS.convert(25, TimeUnit.HOURS)))
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(1)
                .build();

    }

}
