/*
 * Gson model for the "pageInfo" paging counts of a YouTube result.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

public class PageInfo {

    private static final String FIELD_RESULTS_PER_PAGE = "resultsPerPage";
    private static final String FIELD_TOTAL_RESULTS = "totalResults";

    /**
     * Both ints default to 0 when a key is absent, so a 0 cannot be told apart from a missing
     * value.
     */
    @SerializedName(FIELD_RESULTS_PER_PAGE)
    private int mResultsPerPage;

    @SerializedName(FIELD_TOTAL_RESULTS)
    private int mTotalResult;

    public PageInfo() {
    }

    public int getResultsPerPage() {
        return mResultsPerPage;
    }

    public int getTotalResult() {
        return mTotalResult;
    }

    public void setResultsPerPage(int mResultsPerPage) {
        this.mResultsPerPage = mResultsPerPage;
    }

    public void setTotalResult(int mTotalResult) {
        this.mTotalResult = mTotalResult;
    }

}
