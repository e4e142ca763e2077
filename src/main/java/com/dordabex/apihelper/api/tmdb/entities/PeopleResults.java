/*
 * Holds one page of Person results decoded by Gson, plus the page number and totals. Each getter
 * returns the stored value as is, with no conversion.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeopleResults {

    private static final String FIELD_PAGE = "page";
    private static final String FIELD_RESULTS = "results";
    private static final String FIELD_TOTAL_PAGES = "total_pages";
    private static final String FIELD_TOTAL_RESULTS = "total_results";

    /**
     * Stays 0 when "page" is absent, as do the two totals below.
     */
    @SerializedName (FIELD_PAGE)
    private int mPage;

    /**
     * Has no default list, unlike MovieResults and ShowResults, so it is null when "results" is
     * absent and callers must check it before iterating.
     */
    @SerializedName (FIELD_RESULTS)
    private List<Person> mResults;

    @SerializedName (FIELD_TOTAL_PAGES)
    private int mTotalPage;

    @SerializedName (FIELD_TOTAL_RESULTS)
    private int mTotalResult;

    public int getPage() {
        return mPage;
    }

    public List<Person> getResults() {
        return mResults;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public int getTotalResult() {
        return mTotalResult;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void setResults(List<Person> results) {
        this.mResults = results;
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }

    public void setTotalResult(int totalResult) {
        this.mTotalResult = totalResult;
    }
}
