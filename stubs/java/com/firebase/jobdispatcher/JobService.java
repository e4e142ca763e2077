// Stand-in for Firebase JobDispatcher's JobService (the library is not served here): started by the
// job's alarm, it runs onStartJob on the main thread, re-arms a recurring job's window and stops
// once every started job has finished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private int running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            if (running == 0) stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (intent.getBooleanExtra(GooglePlayDriver.EXTRA_RECURRING, false)) {
            GooglePlayDriver.arm(this, intent, intent.getIntExtra(GooglePlayDriver.EXTRA_WINDOW_START, 0),
                    intent.getIntExtra(GooglePlayDriver.EXTRA_WINDOW_END, 0));
        } else {
            GooglePlayDriver.cancel(this, intent);
        }
        JobParameters params = new JobParameters(intent);
        running++;
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (needsReschedule) {
            int backoff = job.intent.getIntExtra(GooglePlayDriver.EXTRA_RETRY_BACKOFF, 30);
            GooglePlayDriver.arm(this, job.intent, backoff, backoff);
        }
        if (--running <= 0) {
            running = 0;
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
