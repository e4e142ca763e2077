/*
 * Hosts a tabbed pager of the user's lists: four fixed tabs, followed by one tab for each custom
 * list read from the database through the activity's realm. A page index minus 4 is the position
 * of a custom list in DatabaseManager.getCustomLists, and the edit and delete actions rely on that
 * mapping. The options menu is rebuilt on every page change and depends on the current page index.
 * onOptionsItemSelected identifies items by their title text rather than by their ids. A
 * RefreshEvent, which is posted after a successful delete, makes the adapter rebuild its pages.
 */
package com.dordabex.seriesmate.userlists;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.components.NoSwipeViewPager;
import com.dordabex.seriesmate.customlists.AddCustomListDialog;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.RefreshEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserlistsActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private Toolbar toolbar;
    private ViewPager viewPager;
    private UserlistsPagerAdapter pagerAdapter;

    /**
     * The adapter must be attached before setCurrentItem, and the page listener is added only
     * afterwards, so selecting the start page does not go through onPageSelected.
     */
    private void setupViewPager()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getResources().getString(R.string.nav_menu_your_lists));
        setSupportActionBar(toolbar);

        ThemeColorUtils.applyToolbarColor(this, toolbar);

        // enable the action bar's home button
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter keeps the list instance it is given, so its getCount follows the current
        // size of that list.
        pagerAdapter = new UserlistsPagerAdapter(getSupportFragmentManager(), activity, DatabaseManager.getInstance().getCustomLists(realm));
        viewPager.setAdapter(pagerAdapter);

        int startPage = 0;
        if (getIntent() != null && getIntent().hasExtra("page"))
        {
            // The optional "page" extra picks the first tab shown: 0 to 3 are the fixed tabs and 4
            // or more are custom lists.
            startPage = getIntent().getIntExtra("page", 0);
        }
        viewPager.setCurrentItem(startPage);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ThemeColorUtils.getPrimaryColor(activity));
        tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));

        UiUtils.showBannerAd(findViewById(R.id.adView));
    }

    /**
     * Asks for confirmation and then deletes the custom list on the current page, first through
     * TraktApi and then locally once the remote call succeeds. The dialog is dismissed inside the
     * API callback, whether the call succeeded or failed.
     */
    private void showDeleteListDialog()
    {
        if (activity == null)
        {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(activity.getString(R.string.delete_custom_list_message));
        alertDialogBuilder
                .setPositiveButton(R.string.delete_custom_list, (dialog, id) -> {
                    // Worked example: on page 6, index 2 of getCustomLists is deleted. This is
                    // correct only while that query returns the lists in the same order the
                    // adapter was built with.
                    final int listPosition = viewPager.getCurrentItem() - 4;
                    final CustomList customList = DatabaseManager.getInstance().getCustomLists(realm).get(listPosition);
                    TraktApi.getInstance().deleteCustomList(customList, (response, wasSuccessful, responseObject) -> {
                        if (wasSuccessful)
                        {
                            // When the realm is already closed, the local delete is skipped but
                            // the RefreshEvent is still posted.
                            if (realm != null && !realm.isClosed())
                            {
                                realm.executeTransaction(realm1 -> customList.deleteFromRealm());
                            }
                            EventBus.getDefault().post(new RefreshEvent());
                        }
                        else
                        {
                            // The error toast goes through ThreadUtils.runOnMainThread so that it
                            // is shown on the main thread.
                            ThreadUtils.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (activity != null)
                                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        dialog.dismiss();
                    });
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.create().show();
    }

    @Override
    public void onPageSelected(int position)
    {
        // onCreateOptionsMenu runs again, so the menu matches the type of the newly selected page.
        invalidateOptionsMenu();

        // re-enable swiping whenever a page is selected
        if (viewPager != null && viewPager instanceof NoSwipeViewPager)
        {
            ((NoSwipeViewPager) viewPager).setSwipeEnabled(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // instantiateItem is used to fetch the fragment on the current page;
        // FragmentStatePagerAdapter returns the already created fragment when there is one. An
        // open filter drawer takes the back press before the activity does.
        if (viewPager != null && pagerAdapter != null)
        {
            // get the current fragment and check it the filters view is visible
            Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (currentFragment != null && currentFragment instanceof TraktItemsFragment)
            {
                TraktItemsFragment traktFragment = (TraktItemsFragment) currentFragment;
                if (traktFragment.isFilterDrawerOpen())
                {
                    traktFragment.toggleFilterDrawer();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_activity);
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (activity == null)
        {
            return false;
        }

        // Custom-list pages (index 4 and above) get an icon-only submenu with edit and delete
        // entries; its parent item has an empty title.
        if (viewPager != null && viewPager.getCurrentItem() > 3)
        {
            SubMenu subMenu = menu.addSubMenu("");
            subMenu.setIcon(R.drawable.ic_mode_edit_white_24px);
            androidx.core.view.MenuItemCompat.setShowAsAction(subMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);
            subMenu.add(R.string.edit_custom_list);
            subMenu.add(R.string.delete_custom_list);
        }

        // get the current fragment and check if the toggle view type option should be shown:
        // not shown for the ALL and MOVIES filter types
        Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (currentFragment instanceof TraktItemsFragment)
        {
            TraktItemsFragment.FilterType filterType = ((TraktItemsFragment) currentFragment).getFilterType();
            // The view-type toggle is offered only when the fragment's filter type is neither ALL
            // nor MOVIES.
            if (filterType != TraktItemsFragment.FilterType.ALL && filterType != TraktItemsFragment.FilterType.MOVIES)
            {
                androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_view_type)).setIcon(R.drawable.ic_view_list_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // Only the four fixed tabs get the divider toggle and the filter drawer toggle.
        if (viewPager != null && viewPager.getCurrentItem() < 4)
        {
            androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_toggle_dividers)).setIcon(R.drawable.ic_settings_ethernet_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
            androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_filters)).setIcon(R.drawable.ic_filter_list_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent refreshEvent)
    {
        super.onMessageEvent(refreshEvent);

        if (pagerAdapter != null)
        {
            // Because the adapter's getItemPosition returns POSITION_NONE, this rebuilds every
            // page, and a deleted list's tab disappears because the count is taken from the list
            // size.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A null title would make the getTitle().equals calls further down throw, so empty titles,
        // such as the submenu parent's, are replaced with "".
        if (TextUtils.isEmpty(item.getTitle()))
        {
            item.setTitle("");
        }

        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        if (activity == null || pagerAdapter == null || viewPager == null)
        {
            return false;
        }

        // Items are matched by their displayed text, so these strings must stay identical to the
        // ones used in onCreateOptionsMenu and must differ from one another.
        if (activity.getString(R.string.icon_menu_toggle_dividers).equals(item.getTitle()))
        {
            Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (currentFragment != null && currentFragment instanceof TraktItemsFragment)
            {
                ((TraktItemsFragment) currentFragment).toggleFilterFlag();
            }
            return true;
        }

        else if (activity.getString(R.string.icon_menu_filters).equals(item.getTitle()))
        {
            Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (currentFragment instanceof TraktItemsFragment)
            {
                ((TraktItemsFragment) currentFragment).toggleFilterDrawer();
            }
            return true;
        }

        else if (activity.getString(R.string.icon_menu_view_type).equals(item.getTitle()))
        {
            Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (currentFragment instanceof TraktItemsFragment)
            {
                // Stores the fragment's current item view type as the view-mode preference, and
                // ClearEvent then tells the list adapters about the change.
                PreferenceUtils.setViewMode(activity, ((TraktItemsFragment) currentFragment).getItemViewType());
            }
            // let the list adapter know about the preference change
            EventBus.getDefault().post(new ClearEvent());
            return true;
        }

        // Uses the same page-minus-4 mapping as the delete dialog to pick the list to edit.
        if (item.getTitle().equals(activity.getString(R.string.edit_custom_list)))
        {
            List<CustomList> customLists = DatabaseManager.getInstance().getCustomLists(realm);
            AddCustomListDialog.showAddCustomListDialog(activity, realm, null, null, customLists.get(viewPager.getCurrentItem() - 4), true);
        }

        if (item.getTitle().equals(activity.getString(R.string.delete_custom_list)))
        {
            showDeleteListDialog();
        }

        // Every item is reported as handled, including a tap on the submenu parent and on unknown
        // items.
        return true;
    }

    /**
     * Required by ViewPager.OnPageChangeListener; only onPageSelected does any work.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }
}
