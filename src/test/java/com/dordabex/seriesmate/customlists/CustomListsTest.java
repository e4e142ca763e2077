/*
 * Works through custom lists from the trending rows of search and from the "Your lists" page:
 * creating a list in the add-to-list dialog, adding and removing a show, refusing a nameless list,
 * removing a row, editing, deleting and opening a long description. Row menus are driven through
 * ShadowPopupMenu and the toolbar menu is searched by title. After each action the main looper
 * runs until network answers are back, and results are checked both on screen and by calling the
 * test server as the signed-in user.
 */
package com.dordabex.seriesmate.customlists;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.intro.IntroActivity;
import com.dordabex.seriesmate.search.SearchActivity;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.userlists.ListDetailsActivity;
import com.dordabex.seriesmate.userlists.UserlistsActivity;
import com.dordabex.seriesmate.utils.IntentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomListsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with no lists on the server, so a list created here is the only one.
        TestSupport.freshServer();
    }

    @Test
    public void createAListAndAddAndRemoveAShowFromARow() throws Exception {
        TestSupport.signIn();
        // The first trending row is show 1002, which the item checks below look for in the list.
        SearchActivity search = openTrending();
        Dialog lists = chooseAddToList(search);

        // The add button in the lists dialog opens a second dialog, the form, which then is the
        // latest dialog.
        lists.findViewById(R.id.btn_add_custom_list).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name)).setText("Weekend Picks");
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();

        // A saved form closes itself, and the lists dialog then shows the new list as its only
        // row.
        assertFalse(form.isShowing());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Clicking the row adds the show at the server; the checkbox is looked up after settle,
        // once the add has come back.
        rows.getChildAt(0).performClick();
        TestSupport.settle();
        CheckBox box = rows.getChildAt(0).findViewById(R.id.cb_custom_list);
        assertTrue(box.isChecked());
        assertTrue(TestSupport.callAsUser("GET", "users/me/lists/weekend-picks/items", null).contains("\"trakt\":1002"));

        // A second click on the same row removes the show again, leaving the list's items an empty
        // JSON array.
        rows.getChildAt(0).performClick();
        TestSupport.settle();
        assertFalse(box.isChecked());
        assertEquals("[]", TestSupport.callAsUser("GET", "users/me/lists/weekend-picks/items", null));
    }

    @Test
    public void aListWithoutANameStaysOpenWithAnError() throws Exception {
        TestSupport.signIn();
        SearchActivity search = openTrending();
        chooseAddToList(search).findViewById(R.id.btn_add_custom_list).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.description)).setText("no name given");
        // With a description but no name the save fails: the form stays open, a snackbar inside it
        // shows the error text and the server holds no list.
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();

        assertTrue(form.isShowing());
        TextView message = form.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(search.getString(R.string.error), message.getText().toString());
        assertEquals("[]", TestSupport.callAsUser("GET", "users/me/lists", null));
    }

    @Test
    public void signedOutUsersAreSentToSignInInsteadOfTheLists() throws Exception {
        SearchActivity search = openTrending();
        Dialog before = ShadowDialog.getLatestDialog();
        // Signed out, choosing the entry opens no dialog, seen as the latest dialog staying the
        // same, and starts IntroActivity instead.
        assertEquals(before, chooseAddToList(search));
        assertEquals(IntroActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAShowThenEditAndDeleteTheListFromYourLists() throws Exception {
        TestSupport.signIn();
        // The list and its show are put on the server directly; the server addresses the list
        // named Weekend Picks by the slug weekend-picks, as the item paths here use.
        TestSupport.callAsUser("POST", "users/me/lists", "{\"name\":\"Weekend Picks\"}");
        TestSupport.callAsUser("POST", "users/me/lists/weekend-picks/items", "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        UserlistsActivity userlists = openCustomListPage();
        assertTrue(TestSupport.texts(userlists).containsAll(List.of("Weekend Picks", "Orbit Station Nine")));

        ViewPager pager = userlists.findViewById(R.id.viewpager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Removing through the row's menu empties the list at the server and drops the row from
        // the page.
        choose(userlists, page, 0, R.string.remove_from_custom_list);
        assertEquals("[]", TestSupport.callAsUser("GET", "users/me/lists/weekend-picks/items", null));
        assertFalse(TestSupport.texts(userlists).contains("Orbit Station Nine"));

        // Called with the item found in the toolbar's submenus, as a tap on that item would be.
        userlists.onOptionsItemSelected(listMenu(userlists, R.string.edit_custom_list));
        Dialog form = ShadowDialog.getLatestDialog();
        // The edit form opens filled with the list's current name.
        assertEquals("Weekend Picks", ((EditText) form.findViewById(R.id.name)).getText().toString());
        ((EditText) form.findViewById(R.id.name)).setText("Rainy Days");
        form.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();
        assertFalse(form.isShowing());
        // Renaming must reach both the server's list and the title shown on the page.
        assertTrue(TestSupport.callAsUser("GET", "users/me/lists", null).contains("\"name\":\"Rainy Days\""));
        assertTrue(TestSupport.texts(userlists).contains("Rainy Days"));

        userlists.onOptionsItemSelected(listMenu(userlists, R.string.delete_custom_list));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("[]", TestSupport.callAsUser("GET", "users/me/lists", null));
        // After the confirmed delete the pager holds four pages, so the custom list page that sat
        // at index 4 is gone.
        assertEquals(4, ((ViewPager) userlists.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void aLongDescriptionOpensInFullWithItsMarkdown() throws Exception {
        TestSupport.signIn();
        // The escaped \n\n pairs reach the server as blank lines, splitting the description into
        // paragraphs with markdown emphasis around rainy.
        TestSupport.callAsUser("POST", "users/me/lists", "{\"name\":\"Weekend Picks\",\"description\":"
                + "\"Shows for *rainy* days.\\n\\nOne\\n\\nTwo\\n\\nThree\"}");
        UserlistsActivity userlists = openCustomListPage();
        ViewPager pager = userlists.findViewById(R.id.viewpager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView items = page.getView().findViewById(R.id.recycler_view);
        // Tapping the row's details view starts ListDetailsActivity, which is then built from that
        // same intent.
        items.getChildAt(0).findViewById(R.id.tv_details).performClick();

        Intent intent = shadowOf(userlists).getNextStartedActivity();
        assertEquals(ListDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ListDetailsActivity details = Robolectric.buildActivity(ListDetailsActivity.class, intent).setup().get();
        List<String> texts = TestSupport.texts(details);
        assertTrue(texts.contains("Weekend Picks"));
        // The text right after the title is the rendered description: the asterisks around rainy
        // are gone.
        assertTrue(texts.get(texts.indexOf("Weekend Picks") + 1).startsWith("Shows for rainy days."));
    }

    private static SearchActivity openTrending() throws InterruptedException {
        // Opens the search page at index 0 and waits for its rows, which the row helpers below
        // read.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                IntentFactory.searchPageIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        idle();
        return search;
    }

    /** Chooses "Add to a list" in the first trending row's menu and returns the latest dialog. */
    private static Dialog chooseAddToList(SearchActivity search) throws InterruptedException {
        ViewPager pager = search.findViewById(R.id.viewpager);
        // The pager's current item is the fragment whose rows carry the overflow menus.
        choose(search, (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()), 0, R.string.add_to_custom_list);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses an entry of the menu of a row of a list page. */
    private static void choose(Activity activity, Fragment page, int row, int title) throws InterruptedException {
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view);
        // The row's overflow view opens a PopupMenu; the entry is matched by its shown title and
        // its click listener called directly. If no title matches, nothing is clicked and the
        // checks that follow fail.
        rows.getChildAt(row).findViewById(R.id.v_overflow_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (activity.getString(title).equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        TestSupport.settle();
    }

    /** Syncs the account's lists as the app does and opens "Your lists" on the first custom list. */
    private static UserlistsActivity openCustomListPage() throws InterruptedException {
        // Runs the app's own list sync, so lists created through callAsUser reach the page before
        // it opens.
        TraktUpdaterManager.getInstance().updateCustomLists();
        idle();
        UserlistsActivity userlists = Robolectric.buildActivity(UserlistsActivity.class,
                IntentFactory.userlistsIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        idle();
        return userlists;
    }

    private static MenuItem listMenu(Activity activity, int title) {
        // The list actions sit in submenus of the toolbar menu, so each item's submenu is searched
        // and items without one are skipped; no match fails with the missing title.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu sub = menu.getItem(i).getSubMenu();
            for (int j = 0; sub != null && j < sub.size(); j++) {
                if (activity.getString(title).equals(sub.getItem(j).getTitle().toString())) {
                    return sub.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Lets delayed first loads and the item loads of synced lists run. */
    private static void idle() throws InterruptedException {
        TestSupport.settle();
        // idleFor moves the looper clock one second ahead so delayed posts run; settle before and
        // after lets the network answers around them arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
    }
}
