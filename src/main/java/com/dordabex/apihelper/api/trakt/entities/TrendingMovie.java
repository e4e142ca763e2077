/*
 * Pairs a trending movie with its current watcher count, both mapped from JSON keys, and prints as
 * the wrapped movie.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrendingMovie {

    @SerializedName("watchers")
    @Expose
    private Integer watchers;
    @SerializedName("movie")
    @Expose
    private Movie movie;

    /**
     * @return The movie
     */
    public Movie getMovie() {
        return movie;
    }

    /**
     * @return The watchers
     */
    public Integer getWatchers() {
        return watchers;
    }

    /**
     * @param movie The movie
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    /**
     * @param watchers The watchers
     */
    public void setWatchers(Integer watchers) {
        this.watchers = watchers;
    }

    @Override
    public String toString() {
        // Delegates to the movie, so movie must be set first or this throws NullPointerException.
        return movie.toString();
    }

}
