/*
 * Turns a show and a mixed list of its seasons and episodes into one nested body, in which each
 * BaseSeason can hold its BaseEpisode entries. Each Season item adds a new entry. Each Episode
 * item joins the first entry whose season number matches, or gets a new entry that carries only
 * that number. Items of other types are ignored, and an empty list leaves seasons null.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseShowWithItems extends BaseShow {

    @Expose
    @SerializedName("seasons")
    protected List<BaseSeason> seasons;

    public BaseShowWithItems(Show show, List<TraktItem> items) {
        super(show);
        for (TraktItem item : items) {
            if (item instanceof Season) {
                if (seasons == null) seasons = new ArrayList<>();
                seasons.add(new BaseSeason((Season) item));
            } else if (item instanceof Episode) {
                boolean found = false;
                if (seasons == null) seasons = new ArrayList<>();
                // Entries match by number only, so the order of items matters. For example,
                // [Episode of season 2, Season 2] gives two entries numbered 2, the first holding
                // the episode.
                for (BaseSeason season : seasons) {
                    if (season.number == ((Episode) item).getSeason()) {
                        if (season.episodes == null) season.episodes = new ArrayList<>();
                        season.episodes.add(new BaseEpisode((Episode) item));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Season season = new Season();
                    season.setNumber(((Episode) item).getSeason());
                    BaseSeason baseSeason = new BaseSeason(season);
                    if (baseSeason.episodes == null) baseSeason.episodes = new ArrayList<>();
                    baseSeason.episodes.add(new BaseEpisode((Episode) item));
                    if (seasons == null) seasons = new ArrayList<>();
                    seasons.add(baseSeason);
                }
            }
        }
    }

}
