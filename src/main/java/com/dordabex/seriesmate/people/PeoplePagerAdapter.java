/*
 * Supplies the pages of a person's profile pager, all built from the same Person. Position 0 is a
 * BioFragment, and positions 1 and 2 are TraktItemsFragment lists of TV and movie credits keyed by
 * the person's id.
 */
package com.dordabex.seriesmate.people;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;

public class PeoplePagerAdapter extends FragmentStatePagerAdapter {

    private Person person;
    private FragmentActivity activity;

    PeoplePagerAdapter(FragmentManager fm, FragmentActivity activity, Person person) {
        super(fm);

        this.activity = activity;
        this.person = person;
    }

    /**
     * Titles follow the same positions as getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (activity == null) {
            // Without an activity no string resource can be read, so an empty title is returned.
            return new String();
        }

        switch (position) {
            case 0:
                return activity.getString(R.string.bio_tab);
            case 1:
                return activity.getString(R.string.tv);
            case 2:
                return activity.getString(R.string.movies);
        }
        return "";
    }

    /**
     * Each call builds a new fragment; positions outside 0 to 2 yield null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BioFragment.newInstance(person);
            case 1:
                return TraktItemsFragment.newInstanceById(TraktItemsFragment.ListSource.TV, person.getId());
            case 2:
                return TraktItemsFragment.newInstanceById(TraktItemsFragment.ListSource.MOVIES, person.getId());
        }

        return null;
    }

    // only the first two tabs are shown
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged rebuilds
     * all pages instead of keeping the existing fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
