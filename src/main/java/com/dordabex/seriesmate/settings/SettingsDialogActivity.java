/*
 * Shows ThemeDialog on a transparent activity when started with the color-picker action, then
 * applies the choice. Every callback saves one theme preference through PreferenceUtils, posts a
 * FlagEvent and finishes the activity. The color callback posts FlagEvent(false); the background
 * and auto-dark callbacks post FlagEvent(true).
 */
package com.dordabex.seriesmate.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.theme.ThemeDialog;
import com.dordabex.seriesmate.event.FlagEvent;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingsDialogActivity extends BaseActivity implements ThemeDialog.ThemeCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ThemeTransparentActivity);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Any other action, or none, shows no dialog, and the activity is not finished here.
            if (!TextUtils.isEmpty(action) && "action_preference_dialog_color_picker".equals(action)) {
                ThemeDialog.showThemeDialog(activity, this);
            }
        }
    }

    @Override
    public void onColorSelected(String hex) {
        PreferenceUtils.saveThemeColor(activity, hex);
        EventBus.getDefault().post(new FlagEvent(false));
        // Every callback, dismissal included, ends by finishing the activity.
        finish();
    }

    @Override
    public void onDismissed() {
        finish();
    }

    @Override
    public void onBlackBackgroundChanged(boolean blackBackground) {
        PreferenceUtils.setAmoledTheme(activity, blackBackground);
        EventBus.getDefault().post(new FlagEvent(true));
        finish();
    }

    @Override
    public void onDarkBackgroundChanged(boolean whiteBackground) {
        PreferenceUtils.setWhiteTheme(activity, whiteBackground);
        EventBus.getDefault().post(new FlagEvent(true));
        finish();
    }

    @Override
    public void onAutoDarkChanged(boolean autoDark) {
        PreferenceUtils.setAutoDarkTheme(activity, autoDark);
        EventBus.getDefault().post(new FlagEvent(true));
        finish();
    }
}
