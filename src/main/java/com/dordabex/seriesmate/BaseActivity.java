package com.dordabex.seriesmate;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.event.FlagEvent;
import com.dordabex.seriesmate.event.RefreshEvent;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.NoSubscriberEvent;

/** Base activity to use for activities extending AppCompatActivity */
public class BaseActivity extends AppCompatActivity {

    protected final String logTag = this.getClass().getSimpleName();
    protected Realm realm;
    protected int finishRequestCode = 1;
    protected FragmentActivity activity;

    /** Finishes this activity when the request started with finishRequestCode was cancelled */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancel on finishRequestCode (1 unless a subclass changes it) finishes the
        // activity. Every other code or result goes to super.
        if (requestCode == finishRequestCode) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode,data);
    } // end onActivityResult

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    } // end onBackPressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final int sdkVersion = Build.VERSION.SDK_INT;

        // First, need to apply application language
        if (!TextUtils.isEmpty(PreferenceUtils.getLanguage(BaseActivity.this)))
            UiUtils.setAppLocale(this, PreferenceUtils.getLanguage(BaseActivity.this), false);

        // Text size Small, Normal or Large scales the device's font scale
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.fontScale = Resources.getSystem().getConfiguration().fontScale * new float[]{0.85f, 1f, 1.15f}[PreferenceUtils.parseIntOrZero(PreferenceUtils.getTextSize(this))];
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // The theme is set before super.onCreate so the window and views are created with it.
        setTheme(R.style.AppTheme);

        activity = this;

        // Pick the theme mode from the preferences
        if (savedInstanceState == null) {
            // Skipped when restoring from saved state. Amoled overrides both other preferences:
            // with it on, the last branch is always taken.
            if (PreferenceUtils.isAutoDarkTheme(BaseActivity.this) && !PreferenceUtils.isAmoledTheme(activity))
                getDelegate().setLocalNightMode(0);
            else if (PreferenceUtils.isWhiteTheme(activity) && !PreferenceUtils.isAmoledTheme(activity))
                getDelegate().setLocalNightMode(1);
            else
                getDelegate().setLocalNightMode(2);
        }

        // If user set fullscreen full
        if (PreferenceUtils.isFullscreen(activity))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Activity transition for lollipop and newer version
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Window features must be requested before any content is added, so this runs before
            // super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);

        // Each activity opens its own Realm instance and closes it in onDestroy, keeping opens and
        // closes balanced.
        realm = Realm.getDefaultInstance();

        // Register this activity on the event bus
        EventBus.getDefault().register(this);

        // This will set background color to pure black for Amoled theme
        if (PreferenceUtils.isAmoledTheme(activity)) {
            try {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } catch (Exception e) {
                // Do nothing
            }
        }

        // This will set the status bar coloring for lollipop and newer devices
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeColorUtils.getDarkerThemeColor(activity));
            ThemeColorUtils.updateTaskDescription(activity);
        }

        // Initialise Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    } // end onCreate

    // To not leak memory of activity
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        activity = null;
        // realm is null if onCreate never got as far as opening it.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    } // end onDestroy

    // Restarts the app when the flag is enabled, otherwise recreates this activity
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagEvent event) {
        // Runs on the main thread because both branches rebuild the UI.
        if (event.enabled) UiUtils.restartActivity(BaseActivity.this);
        else recreate();
    } // end onMessageEvent

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Empty subscriber so this activity always has one to register
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(NoSubscriberEvent event){ }

    // Forwards refresh events to the custom lists dialog
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // Every registered BaseActivity receives this event, so with several alive the dialog is
        // notified once per activity.
        CustomListsDialog.getInstance().onSyncFinished(event);
    }
} // end BaseActivity
