/*
 * Gives episode pages typed access to data held by the hosting EpisodesProfileActivity: the show,
 * and the episode at a given position. Both getters return null when the fragment's activity is of
 * another type, or when none is set.
 */
package com.dordabex.seriesmate.fragment;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;

/**
 * Base fragment for the pages hosted by EpisodesProfileActivity.
 */
public abstract class BaseEpisodeProfileFragment extends BaseProfileFragment {

    public Episode getEpisode(int position) {
        if (activity instanceof EpisodesProfileActivity) {
            return ((EpisodesProfileActivity) activity).getEpisodeAt(position);
        }
        return null;
    }

    public Show getShow() {
        if (activity instanceof EpisodesProfileActivity) {
            return ((EpisodesProfileActivity) activity).getShow();
        }
        return null;
    }

}
