/*
 * Drives MainActivity and IntroActivity under Robolectric as a launch does: on a first run
 * MainActivity starts the intro for a result, the intro walks through its pages to the Trakt
 * connect button, and the result it returns decides whether the tabs open or the app finishes.
 * Tests seed the user's account through TestSupport.call before any screen starts. They then read
 * what the activities show through TestSupport.texts. The button and find helpers locate controls
 * by their visible text rather than by id, walking the whole window's view tree.
 */
package com.dordabex.seriesmate.main;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and signing in through the intro, as the launcher runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins from a fresh server, so watchlists and sign-ins made by another test do
        // not carry over.
        TestSupport.freshServer();
    }

    @Test
    public void firstRunSignsInThroughTheIntroAndOpensTheTabsWithTheUsersShows() throws Exception {
        // Orbit Station Nine is on the user's watchlist at Trakt before the app signs in.
        String token = TestSupport.accountToken();
        // The watchlist entry is posted with the account token directly, not through the app, so
        // it is already there when MainActivity starts.
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // On a first run MainActivity must start the intro for a result;
        // getNextStartedActivityForResult keeps the intent that receiveResult needs further down.
        ShadowActivity.IntentForResult intro = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());

        // The intro is built from the very intent MainActivity started, so any extras it carries
        // reach IntroActivity as they would on a device.
        ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class, intro.intent).setup();
        IntroActivity introActivity = introController.get();
        assertTrue(TestSupport.texts(introActivity).contains(introActivity.getString(R.string.intro_welcome)));
        // find only matches buttons that are shown, so the Next click must bring the connect
        // button on screen before it can be found.
        button(introActivity, "Next").performClick();
        button(introActivity, introActivity.getString(R.string.connect_trakt)).performClick();
        Intent browser = shadowOf(introActivity).getNextStartedActivity();
        // The whole URL is passed as the failure message, so a wrong redirect shows the address
        // that was actually built.
        assertTrue(browser.getDataString(), browser.getDataString().contains("redirect_uri=seriesmate://oauth"));

        // Trakt redirects to LoginActivity, which exchanges the code; then the intro comes back.
        TestSupport.signIn();
        // Pausing and resuming plays the return from the browser; the intro must refresh on resume
        // for the signed-in name to appear.
        introController.pause().resume();
        TestSupport.settle();
        // The ready line is the intro_ready string, a space, then the account's name, here Sam
        // Viewer.
        assertTrue(TestSupport.texts(introActivity).toString(), TestSupport.texts(introActivity).contains(introActivity.getString(R.string.intro_ready) + " Sam Viewer"));
        button(introActivity, "Done").performClick();
        assertTrue(introActivity.isFinishing());
        // Done must finish the intro with RESULT_OK, the result MainActivity needs before it stays
        // open.
        assertEquals(Activity.RESULT_OK, shadowOf(introActivity).getResultCode());

        // receiveResult must be given the intent MainActivity started, so the result is matched to
        // its request.
        shadowOf(main.get()).receiveResult(intro.intent, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertFalse(main.get().isFinishing());
        List<String> texts = TestSupport.texts(main.get());
        // The four tab titles show that the tabs were built once the intro succeeded.
        assertTrue(texts.toString(), texts.containsAll(List.of("Dashboard", "Watchlist", "Progress", "Calendar")));
        // After switching to tab 1 and settling, the show posted to the watchlist at the start
        // must be listed.
        main.get().selectTab(1);
        TestSupport.settle();
        assertTrue(TestSupport.texts(main.get()).toString(), TestSupport.texts(main.get()).contains("Orbit Station Nine"));
    }

    @Test
    public void backOnTheIntroCancelsItAndACancelledIntroFinishesTheApp() {
        // Back on the intro must set RESULT_CANCELED, not merely finish, so the caller can tell a
        // cancel from a finished intro.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cancelled result makes MainActivity finish rather than show tabs without a sign-in.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterRunsOpenTheTabsWithoutTheIntro() throws Exception {
        // The intro was shown before, but its sign-in was abandoned.
        PreferenceUtils.setSplashscreenShown(RuntimeEnvironment.getApplication(), true);
        // With the intro flag set, no activity is started and the Dashboard tab appears directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(TestSupport.texts(main).contains("Dashboard"));

        // Signed in, with the intro flag never set.
        PreferenceUtils.setSplashscreenShown(RuntimeEnvironment.getApplication(), false);
        // A signed-in user also skips the intro although the flag is false, so either condition is
        // enough.
        TestSupport.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theStartingTabComesFromThePageExtraElseTheDefaultTabSetting() throws Exception {
        PreferenceUtils.setSplashscreenShown(RuntimeEnvironment.getApplication(), true);
        // The page extra, as a widget sends it, wins over the setting; 3 is the last of the four
        // main tabs.
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 3);
        assertEquals(3, currentTab(Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get()));

        // The default tab is stored as a string, e.g. "2"; commit writes at once, so the next
        // MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_default_tab), "2").commit();
        assertEquals(2, currentTab(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // Tabs beyond the four main ones (history, collection...) are not in MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_key_default_tab), "20").commit();
        // A default tab of 20 is beyond MainActivity's four tabs and falls back to tab 0.
        assertEquals(0, currentTab(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static int currentTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static Button button(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first shown Button whose text equals the given string; it returns
     * null when none matches, so a missing button fails at the click with a NullPointerException.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
