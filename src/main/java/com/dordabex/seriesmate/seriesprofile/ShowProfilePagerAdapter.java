/*
 * Supplies the four show profile tabs: overview, seasons, people and comments. The position (0 to
 * 3) chooses both the title and the fragment, and getCount is fixed at 4. The comments page needs
 * a ShowProfileActivity host to get the show; otherwise getItem returns null. Fragments that are
 * BaseProfileFragment get the activity's scrim color through setPosition.
 */
package com.dordabex.seriesmate.seriesprofile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.comments.CommentsFragment;
import com.dordabex.seriesmate.fragment.BaseProfileFragment;

public class ShowProfilePagerAdapter extends FragmentStatePagerAdapter {

    private FragmentActivity activity;

    public ShowProfilePagerAdapter(FragmentManager fm, FragmentActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when no activity is set.
        if (activity == null) return new String(); // just return a dummy string if activity isnt ready
        switch (position) {
            case 0:
                return activity.getString(R.string.show_profile_overview);
            case 1:
                return activity.getString(R.string.show_profile_seasons);
            case 2:
                return activity.getString(R.string.show_profile_people);
            case 3:
                return activity.getString(R.string.show_profile_comments);
        }
        // Positions outside 0 to 3 get an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;

        switch (position) {
            case 0:
                result = ShowOverviewFragment.newInstance();
                break;
            case 1:
                result = SeasonsFragment.newInstance();
                break;
            case 2:
                result = PeopleFragment.newInstance();
                break;
            case 3:
                // Only a ShowProfileActivity host can supply the show, so any other host gets null
                // for this page.
                if (activity instanceof ShowProfileActivity) {
                    result = CommentsFragment.newInstance(((ShowProfileActivity) activity).getShow());
                }
                break;
        }

        // Passes the scrim color through setPosition to fragments that are BaseProfileFragment.
        if (result instanceof BaseProfileFragment && activity instanceof ShowProfileActivity) {
            ((BaseProfileFragment) result).setPosition(((ShowProfileActivity) activity).getScrimColor());
        }

        return result;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 4;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes FragmentStatePagerAdapter destroy and rebuild every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
