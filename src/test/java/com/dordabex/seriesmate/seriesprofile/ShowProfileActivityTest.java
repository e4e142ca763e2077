/*
 * Exercises the show page against a server reset for every test, and provides helpers that
 * ShareDialogTest reuses. open builds the page from IntentFactory's item intent for a bare Show.
 * settle drains pending work and advances the main looper two seconds, so that delayed tab and
 * similar-show setup runs. menuItem finds a toolbar item by its title string. Tests gather visible
 * texts across tabs, follow a show while signed in or out, open outside links from the menu, and
 * start from a TMDB id only. airs builds the expected air line from the day the server returns, so
 * no weekday is hard-coded.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.utils.IntentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    /** Opens the show page as a list's item click does, through IntentFactory's show intent. */
    public static ShowProfileActivity open(int traktId) throws Exception {
        // A plain Activity plays the list screen that the intent is built from; the show page is
        // then built from that intent.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Show show = new Show(); // a list item's ids, as the catalogue numbers them
        show.getIds().setTrakt(traktId);
        // Trakt id plus 90000, so 1002 gives 91002, the id that the TMDB link test expects.
        show.getIds().setTmdb(traktId + 90000);
        Intent intent = IntentFactory.openItemIntent(list, show);
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Also runs the looper's clock: the page sets up its tabs 400 ms in, similar shows come 1 s later. */
    public static void settle() throws Exception {
        TestSupport.settle();
        // Settling again after the clock moves lets work queued by the delayed tasks finish too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.settle();
    }

    public static MenuItem menuItem(Activity activity, int title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the string with the title's characters, so a styled
            // CharSequence title still matches.
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // The message names the missing title, for a menu that lacks the item.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** The header's air line with the show's own air day, as the stand-in sends it (times in UTC). */
    private static String airs(int traktId, String timeAndNetwork) throws Exception {
        // Fetched without a token, with extended=full so that the reply carries the air day.
        String show = TestSupport.call("GET", "shows/" + traktId + "?extended=full", null, null);
        // (?s) lets .* cross line breaks, and the whole body becomes the captured day, e.g. Friday
        // gives "Airs Fridays at 09:00 PM on North Sea TV"; a body with no day field stays
        // unchanged and the check fails.
        return "Airs " + show.replaceAll("(?s).*\"day\":\"([^\"]+)\".*", "$1") + "s at " + timeAndNetwork;
    }

    @Test
    public void tabsShowOverviewSeasonsCastAndComments() throws Exception {
        ShowProfileActivity activity = open(1001);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // LinkedHashSet keeps first-seen order, so a failure lists texts in the order the tabs
        // showed them.
        Set<String> seen = new LinkedHashSet<>(TestSupport.texts(activity));
        // Tabs 1 to 3 follow the first page; each is settled before its texts are read.
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            settle();
            seen.addAll(TestSupport.texts(activity));
        }
        // seen.toString() is the failure message, so a miss prints every text that was found.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(
                "The Lighthouse Keepers", airs(1001, "09:00 PM on North Sea TV"),
                "15,832 votes", "Season 2 Official Trailer", "Orbit Station Nine",
                "Season 2", "Season 1", "Ciara Doyle", "Morag Bell",
                "The atmosphere in this show is unbeatable, every frame looks cold.")));
    }

    @Test
    public void followAddsTheShowToTheWatchlistAndUpdateBringsTheNextEpisode() throws Exception {
        TestSupport.signIn();
        // Season 1 is marked watched before the page opens, so the next episode to watch is 2x01.
        TestSupport.callAsUser("POST", "sync/history", "{\"shows\":[{\"ids\":{\"trakt\":1001},\"seasons\":[{\"number\":1}]}]}");
        ShowProfileActivity activity = open(1001);
        View fab = activity.findViewById(R.id.fabFollow);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        settle();
        // The follow click put show 1001 on the server's watchlist, not only in local state.
        assertTrue(TestSupport.callAsUser("GET", "sync/watchlist/shows", null).contains("\"trakt\":1001"));
        assertTrue(activity.getShow().isInWatchlist());
        // The button is hidden once the show is followed.
        assertFalse(fab.isShown());

        // The menu is rebuilt after following, before its update entry is looked up.
        activity.invalidateOptionsMenu();
        settle();
        activity.onOptionsItemSelected(menuItem(activity, R.string.icon_menu_view_update));
        // Three settle rounds, each with two seconds of looper time, before the texts are read.
        for (int i = 0; i < 3; i++) settle();
        assertTrue(TestSupport.texts(activity).containsAll(Arrays.asList("Next to watch", "2x01", "Return to Sule")));
    }

    @Test
    public void followWhenSignedOutOpensTheIntro() throws Exception {
        // No sign-in, so following must send the user to the intro.
        ShowProfileActivity activity = open(1001);
        activity.findViewById(R.id.fabFollow).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The signed-out click leaves the show off the watchlist.
        assertFalse(activity.getShow().isInWatchlist());
    }

    @Test
    public void menuOpensTheShowOnTraktImdbAndTmdb() throws Exception {
        ShowProfileActivity activity = open(1002);
        // a show airing on another day than 1001 names its own
        assertTrue(TestSupport.texts(activity).contains(airs(1002, "01:00 AM on Stellar")));
        // Each selection starts an activity whose data is the link, and getNextStartedActivity
        // returns them in order, so each check reads the intent started by the line before it.
        activity.onOptionsItemSelected(menuItem(activity, R.string.icon_menu_view_trakt));
        assertEquals("https://trakt.tv/shows/orbit-station-nine", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menuItem(activity, R.string.icon_menu_view_imdb));
        assertEquals("http://www.imdb.com/title/tt9100102", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(menuItem(activity, R.string.icon_menu_view_tmdb));
        assertEquals("https://www.themoviedb.org/tv/91002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTmdbIdAloneIsLookedUpOnTrakt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowProfileActivity.class);
        // Only a TMDB id, as a String extra; no Trakt id is given.
        intent.putExtra("show_id_tmdb", "91003");
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
        settle();
        // 91003 resolves to Trakt 1003, the same plus-90000 numbering that open uses.
        assertEquals(1003, activity.getShow().getIds().getTrakt());
        assertTrue(TestSupport.texts(activity).contains("Harbour Street Kitchen"));
    }
}
