/*
 * Gson model for one entry in a YouTube result list, holding its etag, kind, Id object and
 * Snippet.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

public class Item {

    private static final String FIELD_ETAG = "etag";
    private static final String FIELD_ID = "id";
    private static final String FIELD_KIND = "kind";
    private static final String FIELD_SNIPPET = "snippet";

    @SerializedName(FIELD_ETAG)
    private String mEtag;
    /**
     * Preset to an empty Id so that getId().getVideoId() yields null instead of throwing when "id"
     * is absent; a JSON null or setId(null) still replaces it.
     */
    @SerializedName(FIELD_ID)
    private Id mId = new Id();
    @SerializedName(FIELD_KIND)
    private String mKind;
    /**
     * Unlike mId, this stays null when "snippet" is missing.
     */
    @SerializedName(FIELD_SNIPPET)
    private Snippet mSnippet;

    public String getEtag() {
        return mEtag;
    }

    public Id getId() {
        return mId;
    }

    public String getKind() {
        return mKind;
    }

    public Snippet getSnippet() {
        return mSnippet;
    }

    public void setEtag(String mEtag) {
        this.mEtag = mEtag;
    }

    public void setId(Id mId) {
        this.mId = mId;
    }

    public void setKind(String mKind) {
        this.mKind = mKind;
    }

    public void setSnippet(Snippet mSnippet) {
        this.mSnippet = mSnippet;
    }

}
