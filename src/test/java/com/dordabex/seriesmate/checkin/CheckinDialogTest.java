/*
 * Presses the check-in control on the page of episode 1x03 of show 1001 and follows the result
 * through the confirm dialog, the messages on screen and the server's watched history. A shared
 * preference turns the confirm dialog off for quick check-ins. Signed out, or holding a token the
 * server refuses, the user must instead be sent to IntroActivity.
 */
package com.dordabex.seriesmate.checkin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking in to an episode from its page. */
@RunWith(RobolectricTestRunner.class)
public class CheckinDialogTest {

    /**
     * Show title, season x episode and episode title of 1x03 of show 1001, as both the dialog and
     * the success message spell them.
     */
    private static final String LABEL = "The Lighthouse Keepers 1x03 The Keeper's Log";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    private static View checkinButton(EpisodesProfileActivity activity) {
        // Asks the pager's adapter for the item at the current position and takes the check-in
        // view from that fragment's view, the page on screen.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.ll_checkin);
    }

    private static void setQuickCheckin(boolean quick) {
        // commit writes the value before returning, so the click that follows reads the new
        // setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_key_trakt_quick_chekin", quick).commit();
    }

    @Test
    public void aConfirmedCheckinReachesTrakt() throws Exception {
        TestSupport.signIn();
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 3);
        // With quick check-in off, the click opens an AlertDialog whose message names the episode;
        // its positive button sends the check-in.
        checkinButton(activity).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check in to " + LABEL + " now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        String token = TraktPreferences.getAccessTokenPreference(activity);
        // The server must count the check-in as one play of episode 3 in the user's watched shows.
        assertTrue(TestSupport.call("GET", "sync/watched/shows", token, null).contains("\"episodes\":[{\"number\":3,\"plays\":1"));
        assertTrue(TestSupport.texts(activity).contains("Checked in to " + LABEL));
    }

    @Test
    public void quickCheckinAsksNothingAndASecondCheckinWhileOneRunsIsRefused() throws Exception {
        TestSupport.signIn();
        setQuickCheckin(true);
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 3);
        Dialog before = ShadowDialog.getLatestDialog();
        checkinButton(activity).performClick();
        // The latest dialog is the same object as before the click, which shows that quick
        // check-in asked nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
        TestSupport.settle();
        assertTrue(TestSupport.texts(activity).contains("Checked in to " + LABEL));

        // A second click right after the first check-in must be refused with the still-running
        // message rather than checked in again.
        checkinButton(activity).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.texts(activity).contains("Another check-in is still running"));
    }

    @Test
    public void signedOutOrWithASessionTraktRefusesTheUserGoesToTheIntro() throws Exception {
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 3);
        checkinButton(activity).performClick();
        // Without a token the click starts IntroActivity and opens no dialog at all.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // A token the server refuses, with quick check-in on so no dialog comes first, must also
        // end in IntroActivity once the refused request has come back during settle.
        TraktPreferences.saveAccessTokenToPreferences(activity, "stale", "stale");
        setQuickCheckin(true);
        checkinButton(activity).performClick();
        TestSupport.settle();
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
