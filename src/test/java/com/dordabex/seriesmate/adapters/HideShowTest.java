/*
 * Drives the hide-this-show entry of row overflow menus on the progress list, the calendar and the
 * recommendations, then checks both the rows left on screen and what the test server's hidden
 * lists hold. Each test seeds the account through signInWith with path and JSON body arguments,
 * opens a screen through ListsTestSupport, takes the shown list fragment with current and reads
 * its row titles with titles.
 */
package com.dordabex.seriesmate.adapters;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dordabex.seriesmate.fragment.ListsTestSupport.current;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.open;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.overflow;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.read;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.showsText;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.signInWith;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hiding a show from a row's overflow menu: from progress (ShowItem), the calendar
 * (EpisodeAdapter) and recommendations, and shows hidden at Trakt coming in with the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class HideShowTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server's user state before each test, so no hidden show, history or watchlist
        // entry carries over from an earlier test.
        TestSupport.freshServer();
    }

    @Test
    public void hidingAShowFromProgressHidesItThereAndAtTrakt() throws Exception {
        // One watched show, 1002, in the history gives progress exactly one row to hide.
        signInWith("sync/history", "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        MainActivity main = open(MainActivity.class, 2);
        TraktItemsFragment progress = current(main);
        assertEquals(List.of("Orbit Station Nine"), titles(progress));

        // The menu entry is picked by its title, which names the show, so the string must be
        // formatted with the same title the row shows.
        overflow(progress, main.getString(R.string.menu_overflow_hide_this, "Orbit Station Nine"));
        assertEquals(List.of(), titles(progress));
        assertTrue(showsText(main, main.getString(R.string.hide_this_success, "Orbit Station Nine")));
        // Hiding from progress records the show only under progress_watched; the calendar section
        // must stay without it, so the two hidden sections are kept apart.
        assertTrue(read("users/hidden/progress_watched").contains("\"trakt\":1002"));
        assertFalse(read("users/hidden/calendar").contains("\"trakt\":1002"));
    }

    @Test
    public void hidingShowsFromTheCalendarLeavesTheOthersAndNoneWhenAllAreHidden() throws Exception {
        // Two watchlisted shows give the calendar eight rows; after hiding The Lighthouse Keepers
        // only Relief Ship and Stowaway remain, so six of the eight belonged to that show.
        signInWith("sync/watchlist", "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1002}}]}");
        MainActivity main = open(MainActivity.class, 3);
        TraktItemsFragment calendar = current(main);
        assertEquals(8, titles(calendar).size());

        overflow(calendar, main.getString(R.string.menu_overflow_hide_this, "The Lighthouse Keepers"));
        assertEquals(List.of("Relief Ship", "Stowaway"), titles(calendar));
        overflow(calendar, main.getString(R.string.menu_overflow_hide_this, "Orbit Station Nine"));
        // With both shows hidden the calendar must show no rows at all.
        assertEquals(List.of(), titles(calendar));
        assertTrue(read("users/hidden/calendar").contains("\"trakt\":1001"));
    }

    @Test
    public void hidingARecommendationReloadsTheRecommendations() throws Exception {
        // Nothing is seeded here; the recommendations are the server's own.
        signInWith();
        SearchActivity search = open(SearchActivity.class, 3);
        TraktItemsFragment recommended = current(search);
        assertEquals("The Lighthouse Keepers", titles(recommended).get(0));

        overflow(recommended, search.getString(R.string.menu_overflow_hide_this, "The Lighthouse Keepers"));
        assertFalse(titles(recommended).contains("The Lighthouse Keepers"));
        // The hidden show is gone and three titles are still listed after the hide.
        assertEquals(3, titles(recommended).size());
    }

    @Test
    public void showsHiddenAtTraktStayOutOfProgressAfterTheSync() throws Exception {
        // Show 1001 is hidden at Trakt before sign-in, so the sync must leave it out although both
        // 1001 and 1002 are in the history.
        signInWith("sync/history", "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1002}}]}",
                "users/hidden/progress_watched", "{\"shows\":[{\"ids\":{\"trakt\":1001}}]}");
        MainActivity main = open(MainActivity.class, 2);
        assertEquals(List.of("Orbit Station Nine"), titles(current(main)));
    }
}
