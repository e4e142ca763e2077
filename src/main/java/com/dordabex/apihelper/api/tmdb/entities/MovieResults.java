/*
 * Holds one page of movie results along with paging counts and an optional date window. Gson fills
 * the fields from "page", "results", "total_pages", "total_results" and "dates"; getMovies then
 * converts each raw result into the generic Movie type and calls updateBadges on it.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.dordabex.apihelper.api.trakt.entities.Movie;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MovieResults {

    private static final String FIELD_DATES = "dates";
    private static final String FIELD_PAGE = "page";
    private static final String FIELD_RESULTS = "results";
    private static final String FIELD_TOTAL_PAGES = "total_pages";
    private static final String FIELD_TOTAL_RESULTS = "total_results";

    /**
     * Null when the response has no "dates" object.
     */
    @SerializedName (FIELD_DATES)
    private Date mDate;

    @SerializedName (FIELD_PAGE)
    private int mPage;

    /**
     * Starts empty so an absent "results" key still gives an empty list.
     */
    @SerializedName (FIELD_RESULTS)
    private List<TmdbMovie> mResults = new ArrayList();

    @SerializedName (FIELD_TOTAL_PAGES)
    private int mTotalPage;

    @SerializedName (FIELD_TOTAL_RESULTS)
    private int mTotalResult;

    public Date getDate() {
        return mDate;
    }

    /**
     * Builds a new list in result order on each call; mResults must not be null, as the loop has
     * no null check, so setResults(null) followed by this call throws NullPointerException.
     */
    public List<Movie> getMovies() {
        final List<Movie> list = new ArrayList<>();

        for (TmdbMovie tmdbMovie : mResults) {
            final Movie movie = tmdbMovie.convertToGenericMovie();
            movie.updateBadges();
            list.add(movie);
        }
        return list;
    }

    public int getPage() {
        return mPage;
    }

    public List<TmdbMovie> getResults() {
        return mResults;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public int getTotalResult() {
        return mTotalResult;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void setResults(List<TmdbMovie> results) {
        this.mResults = results;
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }

    public void setTotalResult(int totalResult) {
        this.mTotalResult = totalResult;
    }
}
