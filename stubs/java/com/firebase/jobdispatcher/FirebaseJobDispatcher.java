// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (the library is not served here):
// schedules jobs through GooglePlayDriver, which uses AlarmManager.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancelAll() {
        driver.cancelAll();
        return CANCEL_RESULT_SUCCESS;
    }
}
