package com.dordabex.seriesmate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the profile-like screens. Unlike BaseActivity it sets no theme and leaves the status
 * bar to the screen, which draws its header beneath it.
 */
public class BaseActivity2 extends AppCompatActivity {

    protected final String tag = this.getClass().getSimpleName();
    /** This activity while it lives; null after onDestroy, so late callbacks can tell */
    protected FragmentActivity activity;
    /** Open from before the subclass's onCreate code until onDestroy */
    protected Realm realm;
    protected FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        realm = Realm.getDefaultInstance();
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        activity = null;
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    // Empty subscriber so every subclass can register
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(NoSubscriberEvent event) { }
}
