/*
 * Covers the list pages for watchlist, history, progress and calendar, each a TraktItemsFragment
 * in a pager of MainActivity or UserlistsActivity. Each test fills the account through the API,
 * signs in and syncs with signInWith, then opens the activity at a page index and reads the titles
 * the fragment holds. Panel controls, menu entries and filter tabs are driven through their views,
 * followed by idle(), so that the reloaded list is what gets compared. The expected orders depend
 * on the show data the server returns for ids 1001 to 1004.
 */
package com.dordabex.seriesmate.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.userlists.UserlistsActivity;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dordabex.seriesmate.fragment.ListsTestSupport.current;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.idle;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.menu;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.open;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.signInWith;
import static com.dordabex.seriesmate.fragment.ListsTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The list pages: the Trakt lists synced into the database, shown in MainActivity's tabs
 * and in UserlistsActivity, with their filter panel, sort, dividers, view modes and filter tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TraktItemsFragmentTest {

    /**
     * Three shows: 1001 (The Lighthouse Keepers), 1003 (Harbour Street Kitchen) and 1004 (The
     * Midnight Ledger).
     */
    private static final String WATCHLIST = "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1003}},{\"ids\":{\"trakt\":1004}}]}";
    /**
     * Only show 1001 is rated, so "hide rated" removes only The Lighthouse Keepers.
     */
    private static final String RATED = "{\"shows\":[{\"ids\":{\"trakt\":1001},\"rating\":8}]}";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    public void watchlistTabShowsTheWatchlistSyncedFromTrakt() throws Exception {
        signInWith("sync/watchlist", "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1003}}]}");
        MainActivity main = open(MainActivity.class, 1);
        assertEquals(List.of("Harbour Street Kitchen", "The Lighthouse Keepers"), titles(current(main)));
    }

    @Test
    public void filterPanelHidesEndedRatedAndUnmatchedShowsUntilShowAll() throws Exception {
        signInWith("sync/watchlist", WATCHLIST, "sync/ratings", RATED);
        UserlistsActivity lists = open(UserlistsActivity.class, 3);
        TraktItemsFragment watchlist = current(lists);
        View panel = watchlist.getView();
        menu(lists, lists.getString(R.string.icon_menu_filters));

        // Hiding ended shows removes Harbour Street Kitchen; the filters add up, so after hiding
        // rated shows as well only The Midnight Ledger is left.
        panel.findViewById(R.id.cb_hide_ended).performClick();
        idle();
        assertEquals(List.of("The Lighthouse Keepers", "The Midnight Ledger"), titles(watchlist));
        panel.findViewById(R.id.cb_hide_rated).performClick();
        idle();
        assertEquals(List.of("The Midnight Ledger"), titles(watchlist));

        // "Show all" clears every filter at once and unchecks the boxes, bringing back all three
        // shows in title order.
        panel.findViewById(R.id.wrapper_show_all).performClick();
        idle();
        assertEquals(List.of("Harbour Street Kitchen", "The Lighthouse Keepers", "The Midnight Ledger"), titles(watchlist));
        assertFalse(((CheckBox) panel.findViewById(R.id.cb_hide_ended)).isChecked());

        ((EditText) panel.findViewById(R.id.et_filter)).setText("LIGHT");
        // The text filter ignores case: "LIGHT" matches "Lighthouse".
        idle();
        assertEquals(List.of("The Lighthouse Keepers"), titles(watchlist));
    }

    @Test
    public void sortDirectionAndSortFieldComeFromThePanel() throws Exception {
        signInWith("sync/watchlist", WATCHLIST, "sync/ratings", RATED);
        UserlistsActivity lists = open(UserlistsActivity.class, 3);
        TraktItemsFragment watchlist = current(lists);
        menu(lists, lists.getString(R.string.icon_menu_filters));

        // Flipping the direction reverses the default title order, from H, L, M to M, L, H.
        watchlist.getView().findViewById(R.id.iv_sorting_direction).performClick();
        idle();
        assertEquals(List.of("The Midnight Ledger", "The Lighthouse Keepers", "Harbour Street Kitchen"), titles(watchlist));

        ((Spinner) watchlist.getView().findViewById(R.id.spinner_sort_by)).setSelection(2);
        // The spinner's third sort field puts The Lighthouse Keepers first. It is the only rated
        // show in the list.
        idle();
        assertEquals("The Lighthouse Keepers", titles(watchlist).get(0));
        assertEquals(-1, watchlist.getUserSettings().getRating());
    }

    @Test
    public void dividersPadTheGroupsAndViewModesChangeTheColumns() throws Exception {
        signInWith("sync/watchlist", WATCHLIST);
        UserlistsActivity lists = open(UserlistsActivity.class, 3);
        TraktItemsFragment watchlist = current(lists);
        RecyclerView recycler = watchlist.getView().findViewById(R.id.recycler_view);
        // Grouped by initial on three columns: "H" is padded to a full row before the "T" group.
        assertEquals(5, recycler.getAdapter().getItemCount());

        // With dividers off, no group padding is added, so the adapter holds exactly the three
        // shows.
        menu(lists, lists.getString(R.string.icon_menu_toggle_dividers));
        assertFalse(watchlist.getUserSettings().isArchived());
        assertEquals(3, recycler.getAdapter().getItemCount());

        // The view type menu cycles the mode saved for shows: the first pick gives a three-column
        // detailed grid, and the next gives a one-column simple list.
        menu(lists, lists.getString(R.string.icon_menu_view_type));
        assertEquals(ViewMode.GRID_DETAILED, PreferenceUtils.getViewMode(Values.ITEM.SHOW));
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        menu(lists, lists.getString(R.string.icon_menu_view_type));
        assertEquals(ViewMode.LIST_SIMPLE, PreferenceUtils.getViewMode(Values.ITEM.SHOW));
        assertEquals(1, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void filterTabSwitchesTheItemTypeAndIsRememberedForThePage() throws Exception {
        signInWith("sync/history", "{\"shows\":[{\"ids\":{\"trakt\":1003},\"seasons\":[{\"number\":1}]}]}");
        UserlistsActivity lists = open(UserlistsActivity.class, 0);
        TraktItemsFragment history = current(lists);
        assertEquals(TraktItemsFragment.FilterType.EPISODES, history.getFilterType());
        // History opens on the episodes filter: the four episodes of Harbour Street Kitchen's
        // first season.
        assertEquals(4, titles(history).size());

        tab(history, lists.getString(R.string.top_filter_shows)).performClick();
        idle();
        assertEquals(List.of("Harbour Street Kitchen"), titles(history));

        // A newly built activity on the same page opens on the shows filter, so the tab choice is
        // saved per page and outlives the activity.
        UserlistsActivity again = open(UserlistsActivity.class, 0);
        assertEquals(TraktItemsFragment.FilterType.SHOWS, current(again).getFilterType());
    }

    @Test
    public void progressLeavesOutFinishedEndedShowsAndItsCollectedTabShowsTheCollection() throws Exception {
        signInWith("sync/history", "{\"shows\":[{\"ids\":{\"trakt\":1002}},{\"ids\":{\"trakt\":1003}}]}",
                "sync/collection", "{\"shows\":[{\"ids\":{\"trakt\":1004}}]}");
        MainActivity main = open(MainActivity.class, 2);
        TraktItemsFragment progress = current(main);
        // Both are fully watched; only the ended one counts as completed.
        assertEquals(List.of("Orbit Station Nine"), titles(progress));

        // The collected tab lists only show 1004, the single collected show, which was never
        // watched.
        tab(progress, main.getString(R.string.top_filter_collected)).performClick();
        idle();
        assertEquals(List.of("The Midnight Ledger"), titles(progress));
    }

    @Test
    public void calendarListsTheEpisodesAiringAroundTodayInAirDateOrder() throws Exception {
        signInWith("sync/watchlist", "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1003}}]}");
        MainActivity main = open(MainActivity.class, 3);
        // The entries are episode titles, not show titles, from both watchlisted shows, sorted by
        // air date.
        assertEquals(List.of("Return to Sule", "The Drowned Bell", "Salt and Iron", "The Lantern Room", "Neap Tide", "Beacon"),
                titles(current(main)));
    }

    private static View tab(TraktItemsFragment list, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the filter tab by its visible label inside the filter bar; if no view has that
        // text, get(0) throws.
        list.getView().findViewById(R.id.filter_wrapper).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
