/*
 * Supplies the pages for swiping through one season's episodes. Each page is an
 * EpisodeOverviewFragment that receives only its position. Titles pair the season number with the
 * episode number at that position. After setItems, every page is treated as changed, so the pager
 * rebuilds all pages.
 */
package com.dordabex.seriesmate.episodesprofile;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodePagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Starts empty, so the pager shows no pages until setItems is called.
     */
    private List<TraktItem> items = new ArrayList<>();

    private FragmentActivity activity;
    private int seasonNumber;

    public EpisodePagerAdapter(FragmentManager fm, FragmentActivity listener, Show show, int seasonNumber) {
        super(fm);
        activity = listener;
        this.seasonNumber = seasonNumber;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without an activity it gives an empty title instead of looking up an episode.
        if (activity == null) return new String();

        Episode episode = getEpisodeAt(position);
        if (episode != null) {
            return UiUtils.formatPair(seasonNumber, episode.getNumber());
        } else {
            return "";
        }
    }

    @Override
    public Fragment getItem(int parentPosition) {
        // getItem is called to instantiate the fragment for the given page.
        return EpisodeOverviewFragment.newInstance(parentPosition);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Returns null for a position outside the list or for an item that is not an Episode.
     * getPageTitle then shows an empty title.
     */
    public Episode getEpisodeAt(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        TraktItem instance = items.get(position);
        if (instance instanceof Episode) {
            return (Episode) instance;
        } else {
            return null;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here only after
     * another notify.
     */
    public void setItems(List<TraktItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
