// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served here).
package com.firebase.jobdispatcher;

import android.content.Intent;

public final class JobParameters {

    final Intent intent;

    JobParameters(Intent intent) {
        this.intent = intent;
    }

    public String getTag() {
        return intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
    }
}
