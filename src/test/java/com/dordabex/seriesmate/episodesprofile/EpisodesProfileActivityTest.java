/*
 * Drives one episode page, the third episode of show 1001's first season, through its watched and
 * collected toggles and its header links. After each tap, the test settles pending work and reads
 * the account back from the Trakt API with the user's token, so each check covers both the server
 * state and the label the page shows for that state. setUp signs in before the page opens, so the
 * toggles act on an account.
 */
package com.dordabex.seriesmate.episodesprofile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.seasonsprofile.SeasonsProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The episode page, its watched and collected toggles and its links to the show and season. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesProfileActivityTest {

    private EpisodesProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        TestSupport.signIn();
        activity = TestSupport.openEpisode("1001", 1, 3);
    }

    /**
     * Asks the pager's adapter for the fragment at the current position; for a fragment pager this
     * returns the fragment already shown, not a new one, so its view holds the buttons that are on
     * screen.
     */
    private View page() {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void theRequestedEpisodeIsMarkedWatchedAndCollectedOnTraktAndBack() throws Exception {
        assertEquals("The Keeper's Log", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Mark as watched", text(R.id.tv_add_history));

        // Only episode 3 should appear, with one play, which shows that the page posts that single
        // episode rather than its season.
        page().findViewById(R.id.ll_add_history).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.callAsUser("GET", "sync/watched/shows", null).contains("\"episodes\":[{\"number\":3,\"plays\":1"));
        assertEquals("Mark as not watched", text(R.id.tv_add_history));

        // Collecting is checked while the episode is still watched, so the two toggles are shown
        // not to reset each other.
        page().findViewById(R.id.ll_add_collection).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.callAsUser("GET", "sync/collection/shows", null).contains("\"episodes\":[{\"number\":3,\"collected_at\""));
        assertEquals("Remove from collection", text(R.id.tv_add_collection));

        // A second tap must remove the play entirely: the watched list comes back as an empty
        // array, not as the episode with zero plays.
        page().findViewById(R.id.ll_add_history).performClick();
        TestSupport.settle();
        assertEquals("[]", TestSupport.callAsUser("GET", "sync/watched/shows", null));
        assertEquals("Mark as watched", text(R.id.tv_add_history));
    }

    @Test
    public void theHeaderLeadsToTheShowAndToTheEpisodesSeason() {
        activity.findViewById(R.id.subtitle).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("1001", show.getStringExtra("show_id"));

        // Passing -1 as the fallback for season_number makes a missing extra fail the check
        // instead of reading as season 0.
        activity.findViewById(R.id.subtitle_season).performClick();
        Intent season = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeasonsProfileActivity.class.getName(), season.getComponent().getClassName());
        assertEquals("1001", season.getStringExtra("show_id"));
        assertEquals(1, season.getIntExtra("season_number", -1));
    }
}
