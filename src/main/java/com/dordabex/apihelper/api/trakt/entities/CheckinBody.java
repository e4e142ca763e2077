/*
 * Builds the body of a check-in request. The first constructor fills movie or episode according to
 * the runtime type of the item, and the second pairs an episode with its show. The fields message
 * and appVersion are public and are left for the caller to set.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckinBody {

    @Expose
    @SerializedName("movie")
    public BaseMovie movie;
    @Expose
    @SerializedName("episode")
    public BaseEpisode episode;
    @Expose
    @SerializedName("show")
    public BaseShow show;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("app_version")
    public String appVersion;

    public CheckinBody(TraktItem baseIdentity) {
        // An item that is neither a Movie nor an Episode leaves every field null.
        if (baseIdentity instanceof Movie) {
            movie = new BaseMovie((Movie) baseIdentity);
        } else if (baseIdentity instanceof Episode) {
            episode = new BaseEpisode((Episode) baseIdentity);
        }
    }

    public CheckinBody(Show show, Episode episode) {
        this.episode = new BaseEpisode(episode);
        this.show = new BaseShow(show);
    }

}
