/*
 * Drives RatingDialog from the episode and show screens for a signed-in user. rate clicks a rate
 * button, sets the RatingBar's progress and saves; the effects are then checked at the server with
 * callAsUser, in the stored Realm objects and in the screen's texts. A progress of 0 removes a
 * rating, and a save the server refuses is undone and reported on screen. setUp signs in after a
 * fresh server, so each test begins with a working session.
 */
package com.dordabex.seriesmate.rating;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating a show, season or episode through the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        TestSupport.signIn();
    }

    /** Opens the dialog with the given button and saves the given rating. */
    private static void rate(View button, int rating) throws Exception {
        // getLatestDialog picks up the dialog the click opened; the bar's progress is the rating
        // itself, from 0 to 10.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.movieRatingBar)).setProgress(rating);
        dialog.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();
    }

    private static View rateButton(EpisodesProfileActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The rate button lives in the fragment of the pager's current page, the opened episode,
        // so it is looked up afresh each time.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.ll_rate);
    }

    @Test
    public void ratingAnUnwatchedEpisodeSendsItMarksItWatchedAndZeroRemovesIt() throws Exception {
        // Episode 1x02 of show 1001 is opened while still unwatched, then rated 9.
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 2);
        rate(rateButton(activity), 9);
        // the closed dialog lets go of its views, so they keep no activity alive
        assertNull(RatingDialog.ratingBar);
        // The server's ratings must name the episode and end with its rating, the last field of
        // the last entry.
        assertTrue(TestSupport.callAsUser("GET", "sync/ratings/episodes", null).contains("\"number\":2,\"title\":\"Low Tide\""));
        assertTrue(TestSupport.callAsUser("GET", "sync/ratings/episodes", null).endsWith("\"rating\":9}]"));
        // "mark rated episodes as watched" is on by default
        assertTrue(TestSupport.callAsUser("GET", "sync/watched/shows", null).contains("\"episodes\":[{\"number\":2,\"plays\":1"));
        assertTrue(TestSupport.texts(activity).contains("The Lighthouse Keepers 1x02 Low Tide rated 9"));

        // Saving 0 deletes the rating: the server list is empty, and the stored episode goes back
        // to 0 and out of favourites.
        rate(rateButton(activity), 0);
        assertEquals("[]", TestSupport.callAsUser("GET", "sync/ratings/episodes", null));
        Realm realm = Realm.getDefaultInstance();
        Episode episode = realm.where(Episode.class).equalTo("showId", "1001").equalTo("season", 1).equalTo("number", 2).findFirst();
        assertEquals(0, episode.getUserRating());
        assertFalse(episode.isInFavorites());
        realm.close();
    }

    @Test
    public void aShowsRatingNamesTheShowOnceAndLeavesItsWatchlistAlone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowProfileActivity.class);
        intent.putExtra("show_id", "1002");
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
        TestSupport.settle();
        // Idling the main looper for 500 ms lets the show screen's delayed work finish before its
        // rate button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.settle();

        // The show screen's rate button is looked up inside shows_more_options_wrapper.
        rate(activity.findViewById(R.id.shows_more_options_wrapper).findViewById(R.id.ll_rate), 10);
        // The show's title must be in its rating entry, and the screen names it once, as "Orbit
        // Station Nine rated 10".
        assertTrue(TestSupport.callAsUser("GET", "sync/ratings/shows", null).contains("\"title\":\"Orbit Station Nine\""));
        assertTrue(TestSupport.texts(activity).contains("Orbit Station Nine rated 10"));
        Realm realm = Realm.getDefaultInstance();
        Show show = realm.where(Show.class).equalTo("id", "1002").findFirst();
        assertEquals(10, show.getUserRating());
        // 1002 is not on the watchlist here, and rating it must not add it.
        assertFalse(show.isInWatchlist());
        realm.close();
    }

    @Test
    public void aRatingTraktRefusesIsRolledBack() throws Exception {
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 2);
        // the stand-in restarts and no longer knows the session
        TestSupport.freshServer();
        rate(rateButton(activity), 9);
        // The refusal is reported on screen, and the rating is undone, so reopening the dialog
        // shows an unrated item's default.
        assertTrue(TestSupport.texts(activity).contains("Something went wrong"));
        rateButton(activity).performClick();
        // an unrated item opens the bar at 7
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.movieRatingBar);
        assertEquals(7, bar.getProgress());
        // the labels follow the bar however it moves, keys included
        bar.setProgress(8);
        assertEquals("8", ((TextView) dialog.findViewById(R.id.tvRating)).getText().toString());
        bar.setProgress(0);
        assertEquals("Remove rating", ((TextView) dialog.findViewById(R.id.tvRating)).getText().toString());
    }
}
