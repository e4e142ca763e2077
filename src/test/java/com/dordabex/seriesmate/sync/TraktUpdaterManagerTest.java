/*
 * Seeds an account on the server directly through TestSupport.call, then signs the app in and
 * checks what the sync wrote to Realm. The first test covers each kind of list: watchlist,
 * history, collection, ratings, calendar-hidden shows and a custom list. The second test syncs
 * once, changes the watchlist on the server and the collection only locally, then calls
 * restartSync. It expects the changed list to be fetched again and the unchanged one to be left
 * alone.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing in syncs the Trakt account's lists into the database. */
@RunWith(RobolectricTestRunner.class)
public class TraktUpdaterManagerTest {

    /**
     * The account's access token, used to write to the server as another client would, without
     * going through the app.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        // This is read after freshServer because every seeding call in the tests needs it.
        token = TestSupport.accountToken();
    }

    /**
     * Returns the first Show row whose id field equals the given string. Realm's findFirst gives
     * null when there is no such row, so a show the sync never stored fails the assertions with a
     * NullPointerException.
     */
    private Show show(Realm realm, String id) {
        return realm.where(Show.class).equalTo("id", id).findFirst();
    }

    @Test
    public void signingInSyncsTheAccountsListsRatingsHiddenShowsAndCustomLists() throws Exception {
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1001}}]}");
        // Sends season 1 of show 1002 to history, which is expected to make that show count as
        // watched.
        TestSupport.call("POST", "sync/history", token, "{\"shows\":[{\"ids\":{\"trakt\":1002},\"seasons\":[{\"number\":1}]}]}");
        TestSupport.call("POST", "sync/collection", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        TestSupport.call("POST", "sync/ratings", token, "{\"shows\":[{\"rating\":9,\"ids\":{\"trakt\":1001}}]}");
        TestSupport.call("POST", "users/hidden/calendar", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        TestSupport.call("POST", "users/me/lists", token, "{\"name\":\"Faves\"}");
        TestSupport.call("POST", "users/me/lists/faves/items", token, "{\"shows\":[{\"ids\":{\"trakt\":1001}}]}");

        TestSupport.signIn();
        // Lets the work posted by sign-in finish before Realm is read.
        TestSupport.settle();

        Realm realm = Realm.getDefaultInstance();
        Show lighthouse = show(realm, "1001");
        assertTrue(lighthouse.isInWatchlist());
        // A show that is only on the watchlist must not count as watched.
        assertFalse(lighthouse.isInWatchedlist());
        assertTrue(lighthouse.isInFavorites());
        assertEquals(9, lighthouse.getUserRating());
        Show orbit = show(realm, "1002");
        assertTrue(orbit.isInWatchedlist());
        assertTrue(orbit.isInCollection());
        assertFalse(orbit.isInWatchlist());
        // hiding a show from the calendar also silences its notifications
        assertTrue(orbit.isHiddenCalendar());
        assertFalse(orbit.hasNotifications());
        CustomList faves = realm.where(CustomList.class).equalTo("ids.slug", "faves").findFirst();
        assertEquals(1, faves.getItemsIds().size());
        assertEquals(1001, faves.getItemsIds().get(0).getTrakt());
        realm.close();
    }

    @Test
    public void aRefreshReloadsOnlyTheListThatChangedElsewhere() throws Exception {
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1001}},{\"ids\":{\"trakt\":1004}}]}");
        TestSupport.call("POST", "sync/collection", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        Realm realm = Realm.getDefaultInstance();
        assertTrue(show(realm, "1004").isInWatchlist());

        // another device removes a show from the watchlist; the collection is unchanged
        TestSupport.call("POST", "sync/watchlist/remove", token, "{\"shows\":[{\"ids\":{\"trakt\":1004}}]}");
        // This change is made in Realm only, so it acts as a marker: if the collection were
        // fetched again, 1002 would be back in the collection.
        realm.executeTransaction(r -> show(r, "1002").setInCollection(false));
        // Starts a second sync against the server state changed above, and settle waits for it to
        // finish.
        TraktUpdaterManager.getInstance().restartSync();
        TestSupport.settle();

        assertFalse(show(realm, "1004").isInWatchlist());
        assertTrue(show(realm, "1001").isInWatchlist());
        // an unchanged list is not fetched again, so the local change stays
        assertFalse(show(realm, "1002").isInCollection());
        realm.close();
    }
}
