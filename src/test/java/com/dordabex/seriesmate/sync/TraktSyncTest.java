/*
 * Drives the app's screens under Robolectric and checks each mark on two sides: what the server
 * returns from its sync endpoints and what the Realm Show rows hold. setUp resets the server
 * before each test, and the signed-in tests sign in before acting. Marks that go through
 * SyncIntentService are delivered by SyncTestSupport.runSyncServices before anything is asserted.
 * The last two tests cover refusals: taps while signed out open IntroActivity and send nothing,
 * and a mark made after the server forgets the session is refused, so the episode page keeps its
 * unmarked label.
 */
package com.dordabex.seriesmate.sync;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.search.SearchActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest;
import com.dordabex.seriesmate.utils.IntentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;

import static com.dordabex.seriesmate.fragment.ListsTestSupport.current;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.open;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.overflow;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.signInWith;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Marks sent to Trakt from lists and pages, and what happens when they cannot be. */
@RunWith(RobolectricTestRunner.class)
public class TraktSyncTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /**
     * Asks the pager's adapter for the fragment at the current item and returns its view, so the
     * lookups in the tests search only the episode page on screen.
     */
    private static View page(EpisodesProfileActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void aShowPutOnTheWatchlistFromTheTrendingListReachesTraktAndTheLibrary() throws Exception {
        TestSupport.signIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                IntentFactory.searchPageIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        TestSupport.settle();
        // Moves the main looper's clock on by three seconds so delayed work runs before the
        // overflow button is looked up; the settle calls on either side drain whatever that work
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.settle();

        // findViewById returns the first matching view, so this opens the overflow menu of the
        // first row in the list.
        search.findViewById(R.id.v_overflow_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The click below picks item 1 by position, so this assertion fails first if the menu
        // order changes.
        assertEquals("Add to watchlist", popup.getMenu().getItem(1).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        TestSupport.settle();

        String watchlist = TestSupport.call("GET", "sync/watchlist", TraktPreferences.getAccessTokenPreference(search), null);
        // With (?s) the lazy .*? stops at the first "title" key, so the whole body is replaced by
        // that first title; a body such as [{"show":{"title":"X"}}] gives X.
        String title = watchlist.replaceAll("(?s).*?\"title\":\"([^\"]+)\".*", "$1");
        // Counts the listed_at keys, one per watchlist entry: a body with one entry splits into
        // two pieces, and 2 - 1 = 1.
        assertEquals(1, watchlist.split("\"listed_at\"").length - 1);
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(Show.class).equalTo("title", title).findFirst().isInWatchlist());
        realm.close();
        // the whole show is named once
        assertTrue(TestSupport.texts(search).contains(title + " added to watchlist"));
    }

    @Test
    public void aShowRemovedFromTheWatchlistLeavesTheListAndThePageOffersToFollowItAgain() throws Exception {
        // The server watchlist is given shows 1002 and 1003 before sign-in, and the list below is
        // expected to show both.
        signInWith("sync/watchlist", "{\"shows\":[{\"ids\":{\"trakt\":1002}},{\"ids\":{\"trakt\":1003}}]}");
        MainActivity main = open(MainActivity.class, 1);
        TraktItemsFragment watchlist = current(main);
        assertEquals(List.of("Harbour Street Kitchen", "Orbit Station Nine"), titles(watchlist));
        overflow(watchlist, "Remove from watchlist");
        // Delivers the removal through the sync service before the list is read again.
        SyncTestSupport.runSyncServices();
        assertEquals(List.of("Orbit Station Nine"), titles(watchlist));

        ShowProfileActivity page = ShowProfileActivityTest.open(1002);
        // Show 1002 (Orbit Station Nine) is still listed, so this tap removes it and the server
        // watchlist ends up empty.
        page.findViewById(R.id.shows_more_options_wrapper).findViewById(R.id.ll_watchlist).performClick();
        SyncTestSupport.runSyncServices();
        assertEquals("[]", TestSupport.callAsUser("GET", "sync/watchlist", null));
        assertTrue(page.findViewById(R.id.fabFollow).isShown());
        Realm realm = Realm.getDefaultInstance();
        assertFalse(realm.where(Show.class).equalTo("id", "1002").findFirst().isInWatchlist());
        assertFalse(realm.where(Show.class).equalTo("id", "1003").findFirst().isInWatchlist());
        realm.close();
    }

    @Test
    public void signedOutNothingIsSentAndTheIntroOpens() throws Exception {
        // There is no signIn here, so every tap below reaches a signed-out app.
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 3);
        page(activity).findViewById(R.id.ll_add_history).performClick();
        // getNextStartedActivity consumes the intent it returns, so the second check sees only the
        // launch caused by the rate tap.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page(activity).findViewById(R.id.ll_rate).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.settle();
        // The app holds no token, so the account's own token is used to read the server's watched
        // list.
        assertEquals("[]", TestSupport.call("GET", "sync/watched/shows", TestSupport.accountToken(), null));
    }

    @Test
    public void aMarkTraktRefusesLeavesTheEpisodeUnmarkedAndSaysSo() throws Exception {
        TestSupport.signIn();
        EpisodesProfileActivity activity = TestSupport.openEpisode("1001", 1, 3);
        // the stand-in restarts and no longer knows the session
        TestSupport.freshServer();
        page(activity).findViewById(R.id.ll_add_history).performClick();
        // Lets the refused request's answer be handled before the message and the label are
        // checked.
        TestSupport.settle();
        assertTrue(TestSupport.texts(activity).contains("Something went wrong"));
        assertEquals("Mark as watched", ((TextView) page(activity).findViewById(R.id.tv_add_history)).getText().toString());
    }
}
