package com.dordabex.apihelper.api.omdb.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An OMDb title. Both values are text and may be "N/A"; the vote count has thousands separators,
 * e.g. "1,234".
 */
public class OmdbItem {

    @SerializedName("imdbRating")
    private String imdbRating;
    @SerializedName("imdbVotes")
    private String imdbVotes;

    public String getImdbRating() {
        return imdbRating;
    }

    public String getImdbVote() {
        return imdbVotes;
    }
}
