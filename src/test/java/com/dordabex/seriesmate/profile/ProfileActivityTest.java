/*
 * Exercises ProfileActivity for a signed-in account and LoginActivity for a refused sign-in.
 * Ratings are posted to the account before signIn, so the profile's ratings chart and favourite
 * list come from what the app loads after signing in. Signing out is checked in several places:
 * DatabaseManager's login state and settings, the shows stored in Realm, and the logout page
 * opened in a browser.
 */
package com.dordabex.seriesmate.profile;

import android.content.Intent;
import android.net.Uri;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.realm.Realm;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's profile and stats, signing out, and a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the header's layout
    public void showsTheUserTheStatsTheRatingsChartAndTheFavouriteShowsBestRatedFirst() throws Exception {
        // Two ratings, 6 and 9, one on each of two shows, feed both the chart columns and the
        // best-rated-first order checked below.
        rateAtTrakt("{\"ids\":{\"trakt\":1003},\"rating\":6},{\"ids\":{\"trakt\":1001},\"rating\":9}");
        TestSupport.signIn();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(profile);
        assertEquals("Sam Viewer", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        // The age line is the bio_age string formatted with 34, the account's age.
        assertTrue(texts.toString(), texts.containsAll(List.of("sam-viewer", "Lisbon", profile.getString(R.string.bio_age, 34))));
        TestSupport.assertClearOfTitle(profile.findViewById(R.id.collapsing_toolbar), profile.findViewById(R.id.avatar),
                profile.findViewById(R.id.username), profile.findViewById(R.id.location), profile.findViewById(R.id.age));
        List<Column> columns = ((ColumnChartView) profile.findViewById(R.id.ratings_graph)).getColumnChartData().getColumns();
        // One column per rating from 1 to 10, so rating r lands in column r-1: the 9 in column 8
        // and the 6 in column 5, each counting 1, while column 0, rating 1, stays at 0.
        assertEquals(10, columns.size());
        assertEquals(1f, columns.get(8).getValues().get(0).getValue(), 0f);
        assertEquals(1f, columns.get(5).getValues().get(0).getValue(), 0f);
        assertEquals(0f, columns.get(0).getValues().get(0).getValue(), 0f);
        // The 9-rated show must appear before the 6-rated one; best >= 0 also makes sure it
        // appears at all.
        int best = texts.indexOf("The Lighthouse Keepers");
        assertTrue(texts.toString(), best >= 0 && best < texts.indexOf("Harbour Street Kitchen"));
    }

    @Test
    public void signingOutForgetsTheTokenAndTheLibraryAndLogsOutOnTrakt() throws Exception {
        rateAtTrakt("{\"ids\":{\"trakt\":1001},\"rating\":9}");
        TestSupport.signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.settle();
        // The one rated show is in the local library before signing out and must be gone after;
        // the Realm instance is closed once the counts are read.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(Show.class).findAll().size());

        profile.findViewById(R.id.sign_out).performClick();
        assertFalse(DatabaseManager.getInstance().isLoggedIn());
        assertNull(DatabaseManager.getInstance().getSettings());
        assertEquals(0, realm.where(Show.class).findAll().size());
        realm.close();
        assertTrue(profile.isFinishing());
        // The logout page is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://trakt.tv/logout", logout.getDataString());
    }

    @Test
    public void aDeniedSignInStoresNoTokenAndSaysSo() throws Exception {
        // The redirect carries error=access_denied instead of a code, as when the user refuses
        // access at Trakt.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.deepLinkUrl + "?error=access_denied"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, redirect).setup().get();
        TestSupport.settle();
        // LoginActivity must finish, store no login and show the generic error toast.
        assertTrue(login.isFinishing());
        assertFalse(DatabaseManager.getInstance().isLoggedIn());
        assertEquals(login.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    /** Setup only: rates shows on the user's account at the Trakt stand-in, before the app signs in. */
    private static void rateAtTrakt(String shows) throws Exception {
        // The account token is used directly, so the ratings exist before the app ever signs in.
        String token = TestSupport.accountToken();
        TestSupport.call("POST", "sync/ratings", token, "{\"shows\":[" + shows + "]}");
    }
}
