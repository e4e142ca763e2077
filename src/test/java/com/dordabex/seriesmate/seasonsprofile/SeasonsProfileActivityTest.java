/*
 * Drives the season page under Robolectric against a server that is reset before every test. open
 * builds the activity from show and season extras and runs the main looper until the pager exists.
 * page returns the current fragment's view, pick clicks a popup button and fires the entry with
 * the given title, and count fetches a sync endpoint with the stored token and counts regex
 * matches. Each test checks the page's progress labels and the server's sync data after each menu
 * choice, so the server's answer decides what counts as watched, collected or rated.
 */
package com.dordabex.seriesmate.seasonsprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.comments.CommentsActivity;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The season page, its progress panel and its watch / collect menus. */
@RunWith(RobolectricTestRunner.class)
public class SeasonsProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resetting the server makes the counts below depend only on what the same test posts.
        TestSupport.freshServer();
    }

    private static SeasonsProfileActivity open(String showId, int season) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeasonsProfileActivity.class);
        intent.putExtra("show_id", showId);
        intent.putExtra("season_number", season);
        // setup() takes the activity through create, start and resume before anything is settled.
        SeasonsProfileActivity activity = Robolectric.buildActivity(SeasonsProfileActivity.class, intent).setup().get();
        TestSupport.settle();
        // the pager is built once the (absent) shared-element transition has had its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Settling again after the clock moves lets work that the newly built pager queued finish
        // before the caller reads the page.
        TestSupport.settle();
        return activity;
    }

    private static View page(SeasonsProfileActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Asks the adapter for the item at the current position and returns its view; the cast
        // assumes the adapter's items are Fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // page has no such view.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens a popup menu by its button and picks the entry with the given title. */
    private static void pick(View page, int button, String title) throws Exception {
        page.findViewById(button).performClick();
        // Robolectric keeps the most recent popup, so this is the one the click just opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // The shadow exposes the popup's item listener; calling it with the matching item
                // is how the choice reaches the page.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                TestSupport.settle();
                // Settled twice so that tasks queued during the first pass also finish before the
                // caller asserts.
                TestSupport.settle();
                return;
            }
        }
        // Titles are compared exactly, so a renamed entry fails here instead of nothing being
        // picked.
        throw new AssertionError(title + " not offered");
    }

    private static int count(String path, String regex) throws Exception {
        // The token the app stored at sign-in, so the count reflects that user's data.
        String token = TraktPreferences.getAccessTokenPreference(RuntimeEnvironment.getApplication());
        Matcher matcher = Pattern.compile(regex).matcher(TestSupport.call("GET", path, token, null));
        int count = 0;
        // find() moves past each match, so matches never overlap; with no match the result is 0.
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    @Test
    public void watchAllRemainingMarksAFollowedShowsSeasonOnTraktAndRemoveAllUndoesIt() throws Exception {
        // Putting show 1001 on the account's watchlist before sign-in makes it followed once the
        // sync services pull the account down.
        TestSupport.call("POST", "sync/watchlist", TestSupport.accountToken(), "{\"shows\":[{\"ids\":{\"trakt\":1001}}]}");
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        SeasonsProfileActivity activity = open("1001", 1);
        assertEquals("Season 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View page = page(activity);
        assertEquals("Watched 0%", text(page, R.id.tv_add_history));

        pick(page, R.id.ll_add_history, "Watch all remaining");
        // The pattern matches one episode number followed by its plays field, so 6 means six
        // watched episode entries exist on the server.
        assertEquals(6, count("sync/watched/shows", "\"number\":\\d+,\"plays\""));
        assertEquals("Watched 100%", text(page, R.id.tv_add_history));

        // a fully watched season offers only to remove all
        page.findViewById(R.id.ll_add_history).performClick();
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        pick(page, R.id.ll_add_history, "Remove all");
        // Zero matches means no watched episode of the show is left in the history.
        assertEquals(0, count("sync/watched/shows", "\"number\":\\d+,\"plays\""));
        assertEquals("Watched 0%", text(page, R.id.tv_add_history));
    }

    @Test
    public void aShowOutsideTheLibraryOpensAtTheRequestedSeasonToCollectRateAndComment() throws Exception {
        // Signed in, but with no watchlist post and no sync run, so show 1002 is outside the
        // user's library.
        TestSupport.signIn();
        SeasonsProfileActivity activity = open("1002", 2);
        assertEquals("Season 2", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View page = page(activity);
        assertEquals("Collected 0%", text(page, R.id.tv_add_collection));

        pick(page, R.id.ll_add_collection, "Collect all remaining");
        // Five collected_at stamps come from the menu choice, and the next check shows that none
        // of them sit under season 1.
        assertEquals(5, count("sync/collection/shows", "\"collected_at\""));
        assertEquals(0, count("sync/collection/shows", "\"number\":1,\"episodes\""));

        page.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.movieRatingBar)).setProgress(8);
        dialog.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();
        // The .* lets other season fields sit between the number 2 and the rating of 8.
        assertEquals(1, count("sync/ratings/seasons", "\"season\":\\{\"number\":2,.*\"rating\":8}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_poster_rating).getVisibility());

        // Comments is an entry of the overflow popup, so pick drives it like the progress menus.
        pick(page, R.id.v_overflow_menu, "Comments");
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // -1 is the fallback, so a missing extra fails the check.
        assertEquals(2, comments.getIntExtra("season_number", -1));
    }
}
