/*
 * Checks the share dialog of the show, season and episode pages, reusing ShowProfileActivityTest's
 * open, settle and menuItem. openShareDialog picks the share entry of the toolbar menu and returns
 * the newest dialog. pressShare clicks its positive button and unwraps the ACTION_SEND intent from
 * the chooser that the page starts. clickFirstRow follows a list click by building whatever
 * activity the started intent names, which lets one test walk from show to season to episode in
 * order.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.menuItem;
import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.open;
import static com.dordabex.seriesmate.seriesprofile.ShowProfileActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share dialog of the show, season and episode pages. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
    }

    private static AlertDialog openShareDialog(Activity page) throws Exception {
        // Calls onOptionsItemSelected directly with the toolbar's own item instead of tapping the
        // toolbar.
        page.onOptionsItemSelected(menuItem(page, R.string.settings_share_category));
        settle();
        // The cast assumes the newest dialog is an appcompat AlertDialog; a dialog shown later
        // would be returned instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses Share; returns the ACTION_SEND intent handed to the chooser, or null. */
    private static Intent pressShare(Activity page, AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wait in real time, which idling the looper alone does not give, before settling and
        // looking for the chooser.
        Thread.sleep(200);
        settle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // No started activity means the share was refused, which the length test relies on;
        // otherwise the wrapped intent is the chooser's EXTRA_INTENT.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Activity clickFirstRow(Activity from, View container) throws Exception {
        // Clicks the first child of the first visible list under the container; a container
        // without one throws NullPointerException.
        firstList(container).getChildAt(0).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the intent is loaded and built as an Activity, so the helper works
        // for whichever page the row opens.
        Activity page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return page;
    }

    private static RecyclerView firstList(View view) {
        // isShown() skips lists under hidden views, such as a list on a pager page that is not
        // showing.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first with children in order, so the first visible list in layout order
                // wins.
                RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void sharesAShowASeasonAndAnEpisodeWithTheirTraktLinks() throws Exception {
        ShowProfileActivity show = open(1002);
        Intent sent = pressShare(show, openShareDialog(show));
        assertEquals("Orbit Station Nine", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Orbit Station Nine  https://trakt.tv/shows/orbit-station-nine", sent.getStringExtra(Intent.EXTRA_TEXT));

        ViewPager pager = show.findViewById(R.id.viewpager);
        // The first row on tab 1 opens season 3, as the subject below shows.
        pager.setCurrentItem(1);
        settle();
        // instantiateItem returns the fragment for tab 1, whose view holds the list that is
        // clicked.
        Activity season = clickFirstRow(show, ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView());
        sent = pressShare(season, openShareDialog(season));
        assertEquals("Orbit Station Nine Season 3", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject names the season, while the text keeps only the show title and adds
        // seasons/3 to the link.
        assertEquals("Orbit Station Nine  https://trakt.tv/shows/orbit-station-nine/seasons/3", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The first row of the season page's list opens episode 1.
        Activity episode = clickFirstRow(season, season.findViewById(R.id.viewpager));
        sent = pressShare(episode, openShareDialog(episode));
        assertEquals("Orbit Station Nine Season 3 Episode 1", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Orbit Station Nine  https://trakt.tv/shows/orbit-station-nine/seasons/3/episodes/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkBoxesEditTheTextAndAreRememberedOnShare() throws Exception {
        ShowProfileActivity show = open(1002);
        AlertDialog dialog = openShareDialog(show);
        ((CheckBox) dialog.findViewById(R.id.include_trakt)).performClick();
        ((CheckBox) dialog.findViewById(R.id.include_imdb)).performClick();
        EditText text = dialog.findViewById(R.id.editTextDialogUserInput);
        // Unticking Trakt and ticking IMDb rewrites the text at once: the Trakt link is gone and
        // the IMDb link follows the title after a single space.
        assertEquals("Orbit Station Nine http://www.imdb.com/title/tt9100102", text.getText().toString());
        // Sharing stores the box states, and the reopened dialog below starts from them.
        pressShare(show, dialog);

        dialog = openShareDialog(show);
        // Both boxes come back as they were left, and so does the text built from them.
        assertFalse(((CheckBox) dialog.findViewById(R.id.include_trakt)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.include_imdb)).isChecked());
        assertEquals("Orbit Station Nine http://www.imdb.com/title/tt9100102",
                ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    @Test
    public void textOf1000CharactersIsNotShared() throws Exception {
        ShowProfileActivity show = open(1002);
        AlertDialog dialog = openShareDialog(show);
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(new String(new char[1000]).replace('\0', 'a'));
        // With 1000 characters no chooser is started, so pressShare returns null and a toast shows
        // the tooLong text.
        assertNull(pressShare(show, dialog));
        assertEquals(show.getString(R.string.tooLong), ShadowToast.getTextOfLatestToast());
    }
}
