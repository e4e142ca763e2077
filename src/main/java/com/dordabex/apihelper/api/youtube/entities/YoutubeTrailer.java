/*
 * Top-level Gson model that YoutubeApi.getYoutbeTrailer parses a response into. It holds the
 * result list as Item objects, plus the etag, kind, next-page token, region code and PageInfo.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class YoutubeTrailer {

    private static final String FIELD_ETAG = "etag";
    private static final String FIELD_ITEMS = "items";
    private static final String FIELD_KIND = "kind";
    private static final String FIELD_NEXT_PAGE_TOKEN = "nextPageToken";
    private static final String FIELD_REGION_CODE = "regionCode";
    private static final String FIELD_PAGE_INFO = "pageInfo";

    @SerializedName(FIELD_ETAG)
    private String mEtag;
    /**
     * Starts empty, so getItems() needs no null check unless a JSON null or setItems(null)
     * replaces it. getItems returns this list itself, so changes a caller makes to it appear here.
     */
    @SerializedName(FIELD_ITEMS)
    private List<Item> mItems = new ArrayList<>();
    @SerializedName(FIELD_KIND)
    private String mKind;
    /**
     * Null when the response has no such key, as with the other string fields.
     */
    @SerializedName(FIELD_NEXT_PAGE_TOKEN)
    private String mNextPageToken;
    @SerializedName(FIELD_REGION_CODE)
    private String mRegionCode;
    /**
     * Preset so that getPageInfo().getTotalResult() gives 0 instead of throwing when "pageInfo" is
     * absent.
     */
    @SerializedName(FIELD_PAGE_INFO)
    private PageInfo mPageInfo = new PageInfo();

    public String getEtag() {
        return mEtag;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public String getKind() {
        return mKind;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setEtag(String mEtag) {
        this.mEtag = mEtag;
    }

    public void setItems(List<Item> mItems) {
        this.mItems = mItems;
    }

    public void setKind(String mKind) {
        this.mKind = mKind;
    }

    public void setNextPageToken(String mNextPageToken) {
        this.mNextPageToken = mNextPageToken;
    }

    public void setPageInfo(PageInfo mPageInfo) {
        this.mPageInfo = mPageInfo;
    }

    public void setRegionCode(String mRegionCode) {
        this.mRegionCode = mRegionCode;
    }

}
