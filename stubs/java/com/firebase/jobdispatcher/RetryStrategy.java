// Stand-in for Firebase JobDispatcher's RetryStrategy (the library is not served here): a job that
// asks to be rescheduled runs again after the initial backoff.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

    private final int initialBackoff;

    private RetryStrategy(int initialBackoff) {
        this.initialBackoff = initialBackoff;
    }

    int getInitialBackoff() {
        return initialBackoff;
    }
}
