/*
 * Drives SearchActivity, reached from MainActivity's search menu item or from IntentFactory's page
 * and query intents. Page 4 of its ViewPager is the text search, page 0 trending, page 2
 * anticipated and page 3 recommendations; each page's fragment holds a RecyclerView whose adapter
 * titles are read in order. Typing is searched only after a pause, and a launch query with one hit
 * opens the show, while several hits stay on the search page. A local settle idles the main looper
 * in one-second steps between TestSupport.settle calls, so delayed work and the replies it
 * triggers both get through.
 */
package com.dordabex.seriesmate.search;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discovering and searching shows in SearchActivity: its pages, the search menu item, the launch
 * query and the view type, against the web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        // Marking the intro as shown lets MainActivity open its tabs directly instead of starting
        // the intro.
        PreferenceUtils.setSplashscreenShown(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void searchFromTheMainMenuFindsShowsByText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Selecting the search entry, found in the toolbar menu by its title, starts
        // SearchActivity; its intent is then used to build the activity.
        main.onOptionsItemSelected(item(main, main.getString(R.string.shows_search)));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // Trending first, by watchers.
        assertEquals(List.of("Orbit Station Nine", "The Lighthouse Keepers", "The Midnight Ledger", "Harbour Street Kitchen"), titles(search, 0));

        // Expanding the search item switches the pager to page 4.
        searchItem(search).expandActionView();
        settle();
        assertEquals(4, pager(search).getCurrentItem());
        // With submit false the query goes through the typing path, and settle's idle time covers
        // the pause before it is searched.
        searchView(search).setQuery("orbit", false);
        settle();
        assertEquals(List.of("Orbit Station Nine"), titles(search, 4));

        // Closing the search on its page leaves the screen.
        searchItem(search).collapseActionView();
        // collapseActionView reaches the activity's handling directly, so no settle is needed
        // before isFinishing.
        assertTrue(search.isFinishing());
    }

    @Test
    public void typingIsSearchedOnlyAfterAPause() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, IntentFactory.searchPageIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        settle();
        // Timeline: "ha" at 0 ms, "harbour" at 500 ms, nothing yet at 1200 ms, results at 1300 ms;
        // so each change restarts a wait longer than 700 ms and no longer than 800 ms.
        searchView(search).setQuery("ha", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        searchView(search).setQuery("harbour", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TestSupport.settle();
        assertEquals(List.of(), titles(search, 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.settle();
        assertEquals(List.of("Harbour Street Kitchen"), titles(search, 4));
    }

    @Test
    public void aLaunchQueryWithOneHitOpensTheShow() throws Exception {
        // "Ledger" matches one show, so the activity goes straight to its profile.
        SearchActivity one = Robolectric.buildActivity(SearchActivity.class, IntentFactory.searchQueryIntent(RuntimeEnvironment.getApplication(), "Ledger")).setup().get();
        settle();
        Intent show = shadowOf(one).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), show.getComponent().getClassName());
        // TMDb finds it, so it is opened by its TMDb id.
        assertEquals("91004", show.getStringExtra("show_id_tmdb"));

        // "the" matches two shows, so the activity stays on page 4, lists both and starts nothing.
        SearchActivity two = Robolectric.buildActivity(SearchActivity.class, IntentFactory.searchQueryIntent(RuntimeEnvironment.getApplication(), "the")).setup().get();
        settle();
        assertEquals(4, pager(two).getCurrentItem());
        assertEquals(List.of("The Lighthouse Keepers", "The Midnight Ledger"), titles(two, 4));
        assertNull(shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void pageExtraOpensAnticipatedAndTheViewTypeCyclesToAList() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, IntentFactory.searchPageIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        settle();
        assertEquals(2, pager(search).getCurrentItem());
        // Anticipated: only shows with episodes still to air, by list count.
        assertTrue(titles(search, 2).size() == 3 && !titles(search, 2).contains("Harbour Street Kitchen"));

        // The same layout manager is kept: it starts with 3 spans, and after two presses of the
        // view type item it shows 1 span, a list.
        GridLayoutManager layout = (GridLayoutManager) list(search, 2).getLayoutManager();
        assertEquals(3, layout.getSpanCount());
        for (int i = 0; i < 2; i++) {
            search.onOptionsItemSelected(item(search, search.getString(R.string.icon_menu_view_type)));
            settle();
        }
        assertEquals(1, layout.getSpanCount());
    }

    @Test
    public void recommendationsNeedASignedInUser() throws Exception {
        Intent intent = IntentFactory.searchPageIntent(RuntimeEnvironment.getApplication(), 3);
        SearchActivity signedOut = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        // Signed out, the recommendations page stays empty; the same intent is then reused once
        // signed in.
        assertEquals(List.of(), titles(signedOut, 3));

        TestSupport.signIn();
        SearchActivity signedIn = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        // Best rated first.
        assertEquals("The Lighthouse Keepers", titles(signedIn, 3).get(0));
    }

    /**
     * Three rounds of one second on the main looper plus TestSupport.settle, so delays such as the
     * search pause and the replies they trigger both complete.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.settle();
        }
    }

    /**
     * Finds a toolbar menu item by its title; when absent it throws an AssertionError naming the
     * title, so the test fails with a clear message.
     */
    private static MenuItem item(android.app.Activity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static MenuItem searchItem(SearchActivity search) {
        return ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_menu_item);
    }

    private static SearchView searchView(SearchActivity search) {
        return (SearchView) searchItem(search).getActionView();
    }

    private static ViewPager pager(SearchActivity search) {
        return search.findViewById(R.id.viewpager);
    }

    private static RecyclerView list(SearchActivity search, int page) {
        // instantiateItem returns the fragment the adapter already holds for the page, whose view
        // holds the list.
        Fragment fragment = (Fragment) pager(search).getAdapter().instantiateItem(pager(search), page);
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The show titles a page's list holds, in order. */
    private static List<String> titles(SearchActivity search, int page) {
        RecyclerViewAllItemsAdapter adapter = (RecyclerViewAllItemsAdapter) list(search, page).getAdapter();
        List<String> titles = new ArrayList<>();
        // A null adapter, before the page's list is set up, yields an empty list instead of
        // failing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getItem().getTitle());
        }
        return titles;
    }
}
