/*
 * Gives show pages the show held by the hosting ShowProfileActivity, or null when the fragment's
 * activity is of another type or not set.
 */
package com.dordabex.seriesmate.fragment;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;

/**
 * Base fragment for the pages hosted by ShowProfileActivity.
 */
public abstract class BaseShowProfileFragment extends BaseProfileFragment {

    public Show getShow() {
        if (activity instanceof ShowProfileActivity) {
            return ((ShowProfileActivity) activity).getShow();
        }
        return null;
    }

}
