/*
 * Hosts the four main tabs in a NoSwipeViewPager filled by MainPagerAdapter, and starts billing so
 * that owned purchases are applied through PurchaseSync. onCreate chooses the starting tab and may
 * open the user lists or the intro on top. The options menu is rebuilt whenever the page changes.
 * Its items are told apart by their titles, and the list actions go to whichever fragment is
 * current. The returnToFirstTab flag is shared by three methods: the setter turns it on,
 * onBackPressed reads it, and onPageSelected clears it on the Dashboard.
 */
package com.dordabex.seriesmate.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.billing.BillingManager;
import com.dordabex.seriesmate.billing.PurchaseSync;
import com.dordabex.seriesmate.components.NoSwipeViewPager;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.fragment.DashboardFragment;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.notifications.NotificationsHelper;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher: tabs Dashboard (0), Watchlist (1), Progress (2) and Calendar (3). The int extra
 * "page" picks the starting tab, else the default tab setting. On the first run the intro opens
 * for result with finishRequestCode, so cancelling it closes the app.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BillingManager.BillingListener
{
    private NoSwipeViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private BillingManager billingManager;
    private boolean returnToFirstTab;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ThemeColorUtils.applyToolbarColor(this, toolbar);

        viewPager = (NoSwipeViewPager) findViewById(R.id.viewpager);
        // getPageTitle indexes this array by tab position, so it needs at least four entries.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.dafault_tab_names));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // The main tabs 0-3 are selected here; 20-24 open that page of UserlistsActivity (History,
        // Collection, Ratings, Watchlist, then the custom lists) over the Dashboard.
        int defaultTab = PreferenceUtils.getDefaultTab(activity);
        // A defaultTab outside 0-3 becomes 0. For example, 22 starts on the Dashboard, and the
        // block below then opens lists page 2. The "page" extra is used as given, so callers pass
        // 0-3.
        selectTab(getIntent().getIntExtra("page", defaultTab >= 0 && defaultTab < pagerAdapter.getCount() ? defaultTab : 0));
        // savedInstanceState is null only on first creation, so rotating the screen does not open
        // the lists again. An explicit "page" extra also prevents the lists from opening.
        if (savedInstanceState == null && defaultTab >= 20 && !getIntent().hasExtra("page"))
        {
            startActivity(IntentFactory.userlistsIntent(activity, defaultTab - 20));
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This runs after the adapter and the starting tab are set, so the tabs take their titles
        // from the adapter and show the selected page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ThemeColorUtils.getPrimaryColor(activity));
        tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));

        NotificationsHelper.createNotificationChannels(activity);
        // Owned purchases are applied once billing is connected, see onPurchasesChanged.
        billingManager = new BillingManager(this, this);

        if (!PreferenceUtils.isSplashscreenShown(activity) && !DatabaseManager.getInstance().isLoggedIn())
        {
            startActivityForResult(IntentFactory.introIntent(activity), finishRequestCode);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Does nothing but reset its state while signed out.
        TraktUpdaterManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy()
    {
        // Ending the connection here stops further billing reports from reaching this finished
        // activity.
        if (billingManager != null)
        {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    public void selectTab(int index)
    {
        viewPager.setCurrentItem(index);
    }

    /**
     * With true, back from another tab returns to the Dashboard instead of leaving the app.
     */
    public void setReturnToFirstTab(boolean returnToFirstTab)
    {
        this.returnToFirstTab = returnToFirstTab;
    }

    private Fragment currentFragment()
    {
        // FragmentStatePagerAdapter returns the fragment it already holds for this position, so
        // this finds the live page instead of creating a new one.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed()
    {
        // An open filter drawer closes first, then the Dashboard is shown if asked for.
        Fragment fragment = currentFragment();
        if (fragment instanceof TraktItemsFragment && ((TraktItemsFragment) fragment).isFilterDrawerOpen())
        {
            ((TraktItemsFragment) fragment).toggleFilterDrawer();
            return;
        }
        if (returnToFirstTab && viewPager.getCurrentItem() != 0)
        {
            selectTab(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (activity == null)
        {
            return false;
        }

        // View type, dividers and filters apply to the list tabs, as in UserlistsActivity.
        Fragment fragment = currentFragment();
        if (fragment instanceof TraktItemsFragment)
        {
            TraktItemsFragment.FilterType filterType = ((TraktItemsFragment) fragment).getFilterType();
            // The view-type action is left out when the list shows all items or movies.
            if (filterType != TraktItemsFragment.FilterType.ALL && filterType != TraktItemsFragment.FilterType.MOVIES)
            {
                androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_view_type)).setIcon(R.drawable.ic_view_list_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_toggle_dividers)).setIcon(R.drawable.ic_settings_ethernet_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
            androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_filters)).setIcon(R.drawable.ic_filter_list_white_24px), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // These four items are added on every page, without icons.
        menu.add(activity.getString(R.string.shows_search));
        menu.add(activity.getString(R.string.nav_menu_your_lists));
        menu.add(activity.getString(R.string.nav_menu_settings));
        menu.add(activity.getString(R.string.nav_menu_profile));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items are told apart by title, as in onCreateOptionsMenu.
        String title = String.valueOf(item.getTitle());
        Fragment fragment = currentFragment();

        // The three list actions also require a TraktItemsFragment. On the Dashboard their titles
        // match no later branch and fall through to super.
        if (title.equals(activity.getString(R.string.icon_menu_toggle_dividers)) && fragment instanceof TraktItemsFragment)
        {
            ((TraktItemsFragment) fragment).toggleFilterFlag();
        }
        else if (title.equals(activity.getString(R.string.icon_menu_filters)) && fragment instanceof TraktItemsFragment)
        {
            ((TraktItemsFragment) fragment).toggleFilterDrawer();
        }
        else if (title.equals(activity.getString(R.string.icon_menu_view_type)) && fragment instanceof TraktItemsFragment)
        {
            // The mode is saved before the event is posted, so anything that reads the preference
            // on ClearEvent sees the new mode.
            PreferenceUtils.setViewMode(activity, ((TraktItemsFragment) fragment).getItemViewType());
            // let the list adapter know about the preference change
            EventBus.getDefault().post(new ClearEvent());
        }
        else if (title.equals(activity.getString(R.string.shows_search)))
        {
            startActivity(IntentFactory.searchIntent(activity));
        }
        else if (title.equals(activity.getString(R.string.nav_menu_your_lists)))
        {
            startActivity(IntentFactory.userlistsIntent(activity, 0));
        }
        else if (title.equals(activity.getString(R.string.nav_menu_settings)))
        {
            startActivity(IntentFactory.settingsIntent(activity));
        }
        else if (title.equals(activity.getString(R.string.nav_menu_profile)))
        {
            // Signed-out users go to the intro to sign in, as in SyncSettingsFragment.
            startActivity(DatabaseManager.getInstance().isLoggedIn() ? IntentFactory.profileIntent(activity) : IntentFactory.introIntent(activity));
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPageSelected(int position)
    {
        // The menu depends on the page; swiping comes back with each page, as in UserlistsActivity.
        invalidateOptionsMenu();
        // Swiping is turned back on for every newly selected page, so a page that turned it off
        // does not leave it off for the next one.
        viewPager.setSwipeEnabled(true);
        if (position == 0)
        {
            // Reaching the Dashboard clears the flag, so the next back press leaves the app unless
            // a caller sets the flag again.
            returnToFirstTab = false;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }

    @Override
    public void onBillingReady()
    {
    }

    @Override
    public void onPurchasesChanged(List<Purchase> purchases)
    {
        // Every report goes straight to PurchaseSync, whether it is the first query after
        // connecting or the result of a purchase flow.
        PurchaseSync.applyPurchases(purchases);
    }

    /** Tab titles are the first four default tab names: Dashboard, Watchlist, Progress, Calendar. */
    private static class MainPagerAdapter extends FragmentStatePagerAdapter
    {
        private final String[] titles;

        MainPagerAdapter(FragmentManager fm, String[] titles)
        {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Position 0, and any position not listed, gives the Dashboard.
            switch (position)
            {
                case 1:
                    return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.WATCHLIST);
                case 2:
                    return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.PROGRESS);
                case 3:
                    return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.CALENDAR);
                default:
                    return new DashboardFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public int getCount()
        {
            // The count is fixed at four, whatever the length of the titles array.
            return 4;
        }
    }
}
