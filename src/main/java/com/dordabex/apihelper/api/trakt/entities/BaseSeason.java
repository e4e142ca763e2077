/*
 * Builds a trimmed season for request bodies from a full Season. It copies the title, year and
 * user rating, and copies the six ids into a new Ids object when the source has ids. The episodes
 * list starts null and is filled from outside, as BaseShowWithItems does when it groups episodes.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseSeason {

    @Expose
    @SerializedName("ids")
    protected Ids ids = new Ids();
    @Expose
    @SerializedName("number")
    protected int number;
    @Expose
    @SerializedName("title")
    protected String title;
    @Expose
    @SerializedName("rating")
    protected double rating;
    @Expose
    @SerializedName("year")
    protected int year;
    @Expose
    @SerializedName("episodes")
    protected List<BaseEpisode> episodes;

    public BaseSeason(Season season) {
        this.title = season.getTitle();
        this.year = season.getYear();
        if (season.getIds() != null) {
            this.ids.setTrakt(season.getIds().getTrakt());
            this.ids.setTmdb(season.getIds().getTmdb());
            this.ids.setTvrage(season.getIds().getTvrage());
            this.ids.setImdb(season.getIds().getImdb());
            this.ids.setSlug(season.getIds().getSlug());
            this.ids.setTvdb(season.getIds().getTvdb());
        }
        this.rating = season.getUserRating();
        // A negative season number is skipped and number stays 0: for example -1 gives 0, while 0
        // or 3 is copied as is.
        if (season.getNumber() > -1) this.number = season.getNumber();
    }

}
