/*
 * Gson model for the "id" object of a YouTube item, mapping the "kind" and "videoId" JSON keys to
 * string fields; both stay null when their keys are absent.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

public class Id {

    private static final String FIELD_KIND = "kind";
    private static final String FIELD_VIDEO_ID = "videoId";

    public Id() {
    }

    @SerializedName(FIELD_KIND)
    private String mKind;
    @SerializedName(FIELD_VIDEO_ID)
    private String mVideoId;

    public String getKind() {
        return mKind;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setKind(String mKind) {
        this.mKind = mKind;
    }

    public void setVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }

}
