/*
 * Gives season pages typed access to data held by the hosting SeasonsProfileActivity: the show,
 * read through getShow2, and the season at a given position. Both getters return null when the
 * fragment's activity is of another type, or when none is set.
 */
package com.dordabex.seriesmate.fragment;

import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.seasonsprofile.SeasonsProfileActivity;

/**
 * Base fragment for the pages hosted by SeasonsProfileActivity.
 */
public abstract class BaseSeasonProfileFragment extends BaseProfileFragment {

    public Season getSeason(int position) {
        if (activity instanceof SeasonsProfileActivity) {
            return ((SeasonsProfileActivity) activity).getSeasonAt(position);
        }
        return null;
    }

    public Show getShow() {
        if (activity instanceof SeasonsProfileActivity) {
            return ((SeasonsProfileActivity) activity).getShow2();
        }
        return null;
    }

}
