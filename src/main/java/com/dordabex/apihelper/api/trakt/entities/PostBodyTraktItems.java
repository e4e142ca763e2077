/*
 * Builds a request body that sorts TraktItems by runtime type into movies, shows and episodes
 * lists of Base wrappers for Gson to serialize. A list stays null until its first item arrives,
 * and Gson omits null fields by default, so an empty category produces no key in the body.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostBodyTraktItems {
    @SerializedName("movies")
    @Expose
    private List<BaseMovie> movies;
    @SerializedName("shows")
    @Expose
    private List<BaseShow> shows;
    @SerializedName("episodes")
    @Expose
    private List<BaseEpisode> episodes;

    public PostBodyTraktItems(List<TraktItem> items) {
        postBodyTraktItems(items);
    }

    /**
     * Given a show, every item is nested under that one show as a BaseShowWithItems and no sorting
     * by type happens. Given null, it falls back to the plain grouping.
     */
    public PostBodyTraktItems(Show show, List<TraktItem> items) {
        if (show != null) {
            if (shows == null)
                shows = new ArrayList<>();
            shows.add(new BaseShowWithItems(show, items));
        } else
            postBodyTraktItems(items);
    }

    private void postBodyTraktItems(List<TraktItem> items) {
        for (TraktItem item : items) {
            if (item instanceof Movie) {
                if (movies == null)
                    movies = new ArrayList<>();
                movies.add(new BaseMovie((Movie) item));
            } else if (item instanceof Show) {
                if (shows == null)
                    shows = new ArrayList<>();
                shows.add(new BaseShow((Show) item));
            } else if (item instanceof Episode) {
                // An episode or season with trakt id 0 throws IllegalArgumentException and the
                // whole body is abandoned. A season that does have a trakt id is passed over and
                // not added, as is any item of another type.
                if (item.getIds().getTrakt() == 0) {
                    throw new IllegalArgumentException("Add episodes to trakt with show info");
                }
                if (episodes == null)
                    episodes = new ArrayList<>();
                episodes.add(new BaseEpisode((Episode) item));
            } else if (item instanceof Season && item.getIds().getTrakt() == 0) {
                throw new IllegalArgumentException("Add season to trakt with show info");
            }
        }
    }
}
