/*
 * Builds a trimmed show for request bodies from a full Show. It copies the title, year and user
 * rating, and copies the six ids into a new Ids object only when the source has ids; otherwise the
 * empty Ids is sent.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseShow {

    /**
     * Created up front, so it is never null, even when the source Show has no ids.
     */
    @Expose
    @SerializedName("ids")
    protected Ids ids = new Ids();
    @Expose
    @SerializedName("title")
    protected String title;
    @Expose
    @SerializedName("year")
    protected int year;
    @Expose
    @SerializedName("rating")
    protected double rating;

    public BaseShow(Show show) {
        this.title = show.getTitle();
        this.year = show.getYear();
        if (show.getIds() != null) {
            this.ids.setTrakt(show.getIds().getTrakt());
            this.ids.setTmdb(show.getIds().getTmdb());
            this.ids.setTvrage(show.getIds().getTvrage());
            this.ids.setImdb(show.getIds().getImdb());
            this.ids.setSlug(show.getIds().getSlug());
            this.ids.setTvdb(show.getIds().getTvdb());
        }
        this.rating = show.getUserRating();
    }

}
