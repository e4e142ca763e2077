// Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not served here): arms an
// AlarmManager window for each job whose PendingIntent starts the job's JobService. The scheduled
// tags are kept in SharedPreferences so that cancelAll finds them. Constraints and lifetime are
// not enforced; alarms do not survive a reboot.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class GooglePlayDriver {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_RECURRING = "recurring";
    static final String EXTRA_WINDOW_START = "window_start";
    static final String EXTRA_WINDOW_END = "window_end";
    static final String EXTRA_RETRY_BACKOFF = "retry_backoff";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void schedule(Job job) {
        Intent intent = intent(context, job.getService(), job.getTag());
        if (!job.shouldReplaceCurrent() && find(context, intent) != null) {
            return;
        }
        intent.putExtra(EXTRA_RECURRING, job.isRecurring())
                .putExtra(EXTRA_WINDOW_START, job.getTrigger().getWindowStart())
                .putExtra(EXTRA_WINDOW_END, job.getTrigger().getWindowEnd())
                .putExtra(EXTRA_RETRY_BACKOFF, job.getRetryStrategy().getInitialBackoff());
        arm(context, intent, intent.getIntExtra(EXTRA_WINDOW_START, 0), intent.getIntExtra(EXTRA_WINDOW_END, 0));
    }

    void cancelAll() {
        SharedPreferences prefs = prefs(context);
        for (String tag : prefs.getAll().keySet()) {
            cancel(context, intent(context, prefs.getString(tag, null), tag));
        }
    }

    /** Arms the job's alarm for a window of start..end seconds from now and records its tag. */
    static void arm(Context context, Intent intent, int start, int end) {
        prefs(context).edit().putString(intent.getStringExtra(EXTRA_TAG), intent.getComponent().getClassName()).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + start * 1000L,
                Math.max(0, end - start) * 1000L, pendingIntent);
    }

    /** Drops the job's alarm and its tag. */
    static void cancel(Context context, Intent intent) {
        PendingIntent pendingIntent = find(context, intent);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        prefs(context).edit().remove(intent.getStringExtra(EXTRA_TAG)).apply();
    }

    private static PendingIntent find(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent intent(Context context, String service, String tag) {
        return new Intent(ACTION_EXECUTE, Uri.fromParts("job", tag, null))
                .setClassName(context, service)
                .putExtra(EXTRA_TAG, tag);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.firebase.jobdispatcher", Context.MODE_PRIVATE);
    }
}
