/*
 * Builds a trimmed episode for request bodies from a full Episode. The constructor copies the
 * title, season, number and user rating, and copies the six ids one by one into its own Ids object
 * instead of sharing the source's. The constructor never sets year, so year stays 0.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseEpisode {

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
    @SerializedName("season")
    protected int season;
    @Expose
    @SerializedName("rating")
    protected double rating;
    @Expose
    @SerializedName("year")
    protected int year;

    public BaseEpisode(Episode episode) {
        this.title = episode.getTitle();
        // When the source has no ids, the new empty Ids stays in place instead of the copy
        // throwing.
        if (episode.getIds() != null) {
            this.ids.setTrakt(episode.getIds().getTrakt());
            this.ids.setTmdb(episode.getIds().getTmdb());
            this.ids.setTvrage(episode.getIds().getTvrage());
            this.ids.setImdb(episode.getIds().getImdb());
            this.ids.setSlug(episode.getIds().getSlug());
            this.ids.setTvdb(episode.getIds().getTvdb());
        }
        this.rating = episode.getUserRating();
        this.season = episode.getSeason();
        this.number = episode.getNumber();
    }

}
