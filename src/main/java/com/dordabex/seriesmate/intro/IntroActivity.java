/*
 * Runs a three-slide intro: welcome, a sign-in slide whose button starts the login, and a ready
 * slide. On resume while signed in, it reports RESULT_OK, hides the back button and advances; back
 * reports RESULT_CANCELED.
 */
package com.dordabex.seriesmate.intro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;

public class IntroActivity extends io.github.dreierf.materialintroscreen.MaterialIntroActivity {

    @Override
    public void onBackPressed() {
        // The result is set before super handles the press, so the caller sees a cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new WelcomeFragment());
        addSlide(new TraktSignInFragment(), new io.github.dreierf.materialintroscreen.MessageButtonBehaviour(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The button marks the intro as shown, starts the login, and stores the current
                // time as the last shows sync.
                PreferenceUtils.setSplashscreenShown(IntroActivity.this, true);
                IntentFactory.startTraktLogin(IntroActivity.this);
                PreferenceUtils.setLastShowsSync(SeriesMateApp.getAppContext(), System.currentTimeMillis());
            }}, getString(R.string.connect_trakt)));
        addSlide(new TraktReadyFragment());
    }

    @Override
    protected void onResume() {
        try {
            // Once signed in, move on to the next slide
            if(DatabaseManager.getInstance().isLoggedIn()) {
                setResult(RESULT_OK);
                hideBackButton();
                // A synthetic right-arrow key press does the advancing. Any exception from the
                // login check or key handling is dropped, and super.onResume runs either way.
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        } catch(Exception e) {
        }
        super.onResume();
    }
}
