/*
 * Supplies the pages of the user-lists pager: positions 0 to 3 are fixed Trakt sources, and a
 * position p of 4 or more shows the custom list at index p minus 4. The page count is 4 plus the
 * number of custom lists. getItemPosition returns POSITION_NONE, so notifyDataSetChanged recreates
 * every page from the current list.
 */
package com.dordabex.seriesmate.userlists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;

import java.util.ArrayList;
import java.util.List;

public class UserlistsPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Offset between page positions and custom-list indexes; UserlistsActivity hard-codes the same
     * value 4.
     */
    private int fixedTabCount = 4;

    private FragmentActivity context;
    private List<CustomList> customLists = new ArrayList<>();

    public UserlistsPagerAdapter(FragmentManager fm, FragmentActivity context, List<CustomList> customLists)
    {
        super(fm);
        this.context = context;
        // The given list replaces the initial empty one and is kept as the same reference, so getCount()
        // calls size() on it.
        this.customLists = customLists;
    }

    @Override
    public int getCount()
    {
        // Worked example: with 3 custom lists there are 7 tabs, and positions 4, 5 and 6 map to
        // list indexes 0, 1 and 2.
        return fixedTabCount + customLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (context == null)
        {
            // Without a context each tab gets an empty title instead of throwing.
            return new String();
        }

        switch (position)
        {
            case 0:
                return context.getString(R.string.user_lists_history);
            case 1:
                return context.getString(R.string.user_lists_collection);
            case 2:
                return context.getString(R.string.user_lists_ratings);
            case 3:
                return context.getString(R.string.user_lists_watchlist);
            case 4:
                // With an empty list getCount is 4, so position 4 lies beyond the pages; this
                // branch returns a generic title instead of indexing the empty list.
                if (customLists.isEmpty())
                {
                    return context.getString(R.string.user_lists_custom);
                }
                else
                {
                    return customLists.get(position - fixedTabCount).getName();
                }
            default:
                return customLists.get(position - fixedTabCount).getName();
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // rebuild every page when the data set changes
        return -2;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.HISTORY);
            case 1:
                return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.COLLECTION);
            case 2:
                return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.RATINGS);
            case 3:
                return TraktItemsFragment.newInstance(TraktItemsFragment.ListSource.WATCHLIST);
            case 4:
                CustomList customList = customLists.get(position - fixedTabCount);
                // A custom-list page is built from the list's slug, display-numbers flag, name and
                // description; case 4 and default do the same thing.
                return TraktItemsFragment.newInstanceBySlug(TraktItemsFragment.ListSource.CUSTOM_LISTS, customList.getIds().getSlug(), customList.isDisplayNumbers(), customList.getName(), customList.getDescription());
            default:
                customList = customLists.get(position - fixedTabCount);
                return TraktItemsFragment.newInstanceBySlug(TraktItemsFragment.ListSource.CUSTOM_LISTS, customList.getIds().getSlug(), customList.isDisplayNumbers(), customList.getName(), customList.getDescription());
        }
    }
}
