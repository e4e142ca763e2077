package com.dordabex.seriesmate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the list-page tests share: an account filled at the stand-in before sign-in and synced,
 * list pages opened as the app opens them, their menus, and the titles they show.
 */
public final class ListsTestSupport {

    private ListsTestSupport() {
    }

    /** Posts each (path, body) pair to the account, signs in and runs the sync the app starts. */
    public static void signInWith(String... pathsAndBodies) throws Exception {
        String token = TestSupport.accountToken();
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            TestSupport.call("POST", pathsAndBodies[i], token, pathsAndBodies[i + 1]);
        }
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
    }

    /** A GET on the account, e.g. its hidden items. */
    public static String read(String path) throws Exception {
        return TestSupport.call("GET", path, TestSupport.accountToken(), null);
    }

    /** Settles the main looper with its clock running, so delayed posts (first loads) run too. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
    }

    public static <T extends FragmentActivity> T open(Class<T> type, int page) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("page", page)).setup().get();
        idle();
        return activity;
    }

    /** The list page on screen in the activity's pager. */
    public static TraktItemsFragment current(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return (TraktItemsFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    public static List<String> titles(TraktItemsFragment list) {
        List<String> titles = new ArrayList<>();
        for (TraktItem item : list.getItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Picks the options menu entry with this title, as the action bar would. */
    public static void menu(Activity activity, String title) throws InterruptedException {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Opens the overflow menu of the list's first row and picks the entry starting with prefix. */
    public static void overflow(TraktItemsFragment list, String prefix) throws InterruptedException {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        recycler.getChildAt(0).findViewById(R.id.v_overflow_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (String.valueOf(popup.getMenu().getItem(i).getTitle()).startsWith(prefix)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no overflow entry " + prefix);
    }

    /** Whether a view of the window shows this text, snackbars included. */
    public static boolean showsText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
