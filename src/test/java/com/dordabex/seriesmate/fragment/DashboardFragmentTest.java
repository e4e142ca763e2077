/*
 * Opens MainActivity against a Trakt account that was filled through the API, and checks the
 * dashboard's five rows: up next, recently watched, upcoming schedule, trending and popular.
 * settle() advances the main clock and runs each sync service the app starts, so the rows are read
 * only after the library has synced into Realm. titles() turns each row's adapter items into show
 * titles, mapping episodes to their show, so that rows of episodes and rows of shows compare the
 * same way. The tests also cover the signed-out layout, pull to refresh and where each row's
 * "more" button leads.
 */
package com.dordabex.seriesmate.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.jobs.SyncIntentService;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.search.SearchActivity;
import com.dordabex.seriesmate.userlists.UserlistsActivity;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard (MainActivity's first tab): its five rows, pull to refresh and the rows' "more"
 * buttons, against the web API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        PreferenceUtils.setSplashscreenShown(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void rowsShowTheSyncedLibraryAndPullToRefreshReloadsThem() throws Exception {
        // Watched on Trakt before signing in here: two shows' first seasons, the later one last.
        postHistory(1004, 1);
        // Sleeping over a second gives show 1001's season a later watch time than show 1004's, so
        // "latest first" has a single answer.
        Thread.sleep(1100);
        postHistory(1001, 1);
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        // Only show 1001 is expected up next, even though show 1004 was also watched, so this row
        // holds one entry per show.
        assertEquals(List.of("The Lighthouse Keepers"), titles(main, R.id.wrapper_next_to_watch));
        // Eleven watched episodes, capped at five, the latest first.
        List<String> recent = titles(main, R.id.wrapper_recently_watched);
        // Season 1 of both shows gives eleven episodes; the row keeps five, and the first belongs
        // to show 1001, which was watched last.
        assertEquals(5, recent.size());
        assertEquals("The Lighthouse Keepers", recent.get(0));
        assertTrue(titles(main, R.id.wrapper_upcoming_schedule).contains("The Midnight Ledger"));
        // Shows in the library are left out of the discovery rows.
        assertEquals(List.of("Orbit Station Nine", "Harbour Street Kitchen"), titles(main, R.id.wrapper_trending));
        assertEquals(List.of("Orbit Station Nine", "Harbour Street Kitchen"), titles(main, R.id.wrapper_popular));

        // Watched elsewhere, then pulled to refresh.
        postHistory(1002, 1);
        // onRefresh is called directly, which is the callback a pull gesture ends in, so no swipe
        // has to be simulated.
        dashboard(main).onRefresh();
        settle();
        assertTrue(titles(main, R.id.wrapper_next_to_watch).contains("Orbit Station Nine"));
        // Once show 1002 is watched it joins the library, so it leaves trending, and only Harbour
        // Street Kitchen is left there.
        assertEquals(List.of("Harbour Street Kitchen"), titles(main, R.id.wrapper_trending));
    }

    @Test
    public void signedOutShowsOnlyTheTraktRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(main.findViewById(R.id.wrapper_trending).isShown());
        assertTrue(main.findViewById(R.id.wrapper_popular).isShown());
        // Signed out, the three rows that depend on the account are GONE, not just empty.
        for (int row : new int[]{R.id.wrapper_next_to_watch, R.id.wrapper_upcoming_schedule, R.id.wrapper_recently_watched}) {
            assertEquals(View.GONE, main.findViewById(row).getVisibility());
        }
    }

    @Test
    public void moreButtonsOpenTheFullLists() throws Exception {
        postHistory(1001, 1);
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        more(main, R.id.wrapper_popular);
        Intent popular = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), popular.getComponent().getClassName());
        // Popular opens the search page at page 1, which is the page that lists popular shows.
        assertEquals(1, popular.getIntExtra("page", -1));
        more(main, R.id.wrapper_recently_watched);
        assertEquals(UserlistsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Up next opens the progress tab, and back returns to the dashboard.
        more(main, R.id.wrapper_next_to_watch);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Back from the progress tab returns to tab 0 and leaves the activity running; it does not
        // close the app.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        more(main, R.id.wrapper_upcoming_schedule);
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * Fragment 0 in the manager is taken as the dashboard, the first tab's fragment.
     */
    private static DashboardFragment dashboard(MainActivity main) {
        return (DashboardFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private static void more(MainActivity main, int row) throws Exception {
        main.findViewById(row).findViewById(R.id.row_more_button).performClick();
        settle();
    }

    /** The show titles a row's adapter holds, in order. */
    private static List<String> titles(MainActivity main, int row) {
        List<String> titles = new ArrayList<>();
        View wrapper = main.findViewById(row);
        // A hidden row gives an empty list, so an assertion of an empty row also holds when the
        // row is not shown at all.
        if (wrapper.getVisibility() != View.VISIBLE) {
            return titles;
        }
        RecyclerView list = wrapper.findViewById(R.id.row_recycler_view);
        RecyclerViewAllItemsAdapter adapter = (RecyclerViewAllItemsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TraktItem item = adapter.getItem(i).getItem();
            // Episode items have no show title of their own, so their show is looked up in Realm
            // by showId and its title is used.
            if (item instanceof Episode) {
                item = Realm.getDefaultInstance().where(Show.class).equalTo("id", ((Episode) item).getShowId()).findFirst();
            }
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Lets delayed loads run, and runs the sync service that the app starts, as Android would. */
    private static void settle() throws Exception {
        // Eight passes of one second each let chains of work finish, where a delayed load starts a
        // service whose stored results set off further loads. A chain longer than eight steps
        // would be cut off.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.settle();
            Intent service;
            // Robolectric only records started services, so each one is drained here and run by
            // hand on its IntentService.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildIntentService(SyncIntentService.class, service).create().handleIntent();
            }
        }
    }

    /** Setup only: marks a season watched on the user's Trakt account. */
    private static void postHistory(int show, int season) throws Exception {
        // The account token is used directly, so this works before the app has signed in.
        TestSupport.call("POST", "sync/history", TestSupport.accountToken(),
                "{\"shows\":[{\"ids\":{\"trakt\":" + show + "},\"seasons\":[{\"number\":" + season + "}]}]}");
    }
}
