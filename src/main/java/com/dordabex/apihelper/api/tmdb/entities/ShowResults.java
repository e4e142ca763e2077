/*
 * Holds one page of TV show results with paging counts and an optional date window, decoded by
 * Gson from the same keys as MovieResults. getShows turns each raw TmdbShow into the generic Show
 * type; unlike MovieResults.getMovies, it makes no updateBadges call.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.dordabex.apihelper.api.trakt.entities.Show;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShowResults {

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
     * Starts empty so an absent "results" key still gives an empty list; getResults returns this
     * live list.
     */
    @SerializedName (FIELD_RESULTS)
    private List<TmdbShow> mResults = new ArrayList();

    @SerializedName (FIELD_TOTAL_PAGES)
    private int mTotalPage;

    @SerializedName (FIELD_TOTAL_RESULTS)
    private int mTotalResult;

    public Date getDate() {
        return mDate;
    }

    public int getPage() {
        return mPage;
    }

    public List<TmdbShow> getResults() {
        return mResults;
    }

    /**
     * Builds a new list in result order on every call; mResults must be non-null, since
     * setResults(null) makes the loop throw NullPointerException.
     */
    public List<Show> getShows() {
        final List<Show> list = new ArrayList<>();

        for (TmdbShow tmdbShow : mResults) {
            final Show show = tmdbShow.convertToGenericShow();
            list.add(show);
        }
        return list;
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

    public void setResults(List<TmdbShow> results) {
        this.mResults = results;
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }

    public void setTotalResult(int totalResult) {
        this.mTotalResult = totalResult;
    }
}
