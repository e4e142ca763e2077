/*
 * Holds a movie collection as decoded by Gson and turns its member movies into the generic Movie
 * type. getMovies walks the parts list, converts each entry and calls updateBadges on it, so the
 * result keeps the order of parts.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.dordabex.apihelper.api.trakt.entities.Movie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Collection {

    @SerializedName ("backdrop_path")
    @Expose
    private String backdropPath;

    @SerializedName ("id")
    @Expose
    private int id;

    @SerializedName ("name")
    @Expose
    private String name;

    @SerializedName ("overview")
    @Expose
    private String overview;

    /**
     * Starts empty so an absent "parts" key still gives a list; an explicit JSON null or
     * setParts(null) replaces it with null.
     */
    @SerializedName ("parts")
    @Expose
    private ArrayList<TmdbMovie> parts = new ArrayList<>();

    @SerializedName ("poster_path")
    @Expose
    private String posterPath;

    public String getBackdropPath() {
        return backdropPath;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds a new list on each call; an empty or null parts list gives an empty result.
     */
    public ArrayList<Movie> getMovies() {
        final ArrayList<Movie> list = new ArrayList<>();

        if (parts != null) {
            for (TmdbMovie tmdbMovie : parts) {
                final Movie movie = tmdbMovie.convertToGenericMovie();
                movie.updateBadges();
                list.add(movie);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Returns the live list, so changes made to it show up in later getMovies calls.
     */
    public ArrayList<TmdbMovie> getParts() {
        return parts;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setParts(ArrayList<TmdbMovie> parts) {
        this.parts = parts;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }
}
