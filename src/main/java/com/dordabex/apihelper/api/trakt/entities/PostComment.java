/*
 * Builds a comment request body: the TraktItem is wrapped into at most one of movie, show, season
 * or episode, and the comment text and spoiler flag are set. The wrapper fields left null are
 * omitted by Gson.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostComment {
    @SerializedName("movie")
    @Expose
    private BaseMovie mMovie;
    @SerializedName("show")
    @Expose
    private BaseShow mShow;
    @SerializedName("season")
    @Expose
    private BaseSeason mSeason;
    @SerializedName("episode")
    @Expose
    private BaseEpisode mEpisode;
    @SerializedName("comment")
    @Expose
    private String mComment;
    @SerializedName("spoiler")
    @Expose
    private boolean isSpoiler;

    public PostComment(TraktItem traktItem, String comment, boolean spoiler) {
        if (traktItem instanceof Movie) {
            mMovie = new BaseMovie((Movie) traktItem);
        } else if (traktItem instanceof Season) {
            mSeason = new BaseSeason((Season) traktItem);
        } else if (traktItem instanceof Show) {
            mShow = new BaseShow((Show) traktItem);
        } else if (traktItem instanceof Episode) {
            mEpisode = new BaseEpisode((Episode) traktItem);
        }
        mComment = comment;
        isSpoiler = spoiler;
    }
}
