/*
 * Supplies one SeasonFragment per season position to a view pager and titles each tab with the
 * season number, using the specials title for season 0. setSeasons replaces the list, and
 * returning POSITION_NONE makes the pager rebuild every page after the change.
 */
package com.dordabex.seriesmate.seasonsprofile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentActivity context;
    /**
     * Starts empty, so getCount is 0 until setSeasons is called.
     */
    private List<TraktItem> seasons = new ArrayList<>();

    public SeasonPagerAdapter(FragmentManager fm, FragmentActivity context, Show show) {
        super(fm);
        this.context = context;
    }

    /**
     * Returns null for out-of-range positions and for items that are not a Season.
     */
    private Season getSeasonAt(int position) {
        if (position < 0 || position >= seasons.size())
            return null;

        TraktItem item = seasons.get(position);
        if (item instanceof Season)
            return (Season) item;

        return null;
    }

    @Override
    public int getCount() {
        return seasons.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (context == null)
            return new String();

        Season season = getSeasonAt(position);
        // Season 0 shows the specials title; season 3 shows "3".
        if (season != null)
            return ((season.getNumber() == 0) ? context.getString(R.string.title_season_specials) : String.valueOf(season.getNumber()));
        else
            return "";
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to recreate every page after notifyDataSetChanged, so a
        // new season list is shown.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives only the position and resolves its season itself.
        return SeasonFragment.newInstance(position);
    }

    public void setSeasons(List<TraktItem> seasons) {
        // The list is stored as given, and the pager is notified so the tabs and pages are
        // rebuilt.
        this.seasons = seasons;
        notifyDataSetChanged();
    }
}
