/*
 * Builds a trimmed movie for request bodies from a full Movie. It copies the title, year and user
 * rating, and copies the six ids into a new Ids object.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseMovie {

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

    public BaseMovie(Movie movie) {
        this.title = movie.getTitle();
        this.year = movie.getYear();
        // The movie must carry ids, because getIds() is called here with no null check.
        this.ids.setTrakt(movie.getIds().getTrakt());
        this.ids.setTmdb(movie.getIds().getTmdb());
        this.ids.setTvrage(movie.getIds().getTvrage());
        this.ids.setImdb(movie.getIds().getImdb());
        this.ids.setSlug(movie.getIds().getSlug());
        this.ids.setTvdb(movie.getIds().getTvdb());
        this.rating = movie.getUserRating();
    }
}
