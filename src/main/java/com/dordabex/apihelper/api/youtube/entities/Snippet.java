/*
 * Gson model for the descriptive part of a YouTube item: channel id and title, description, title,
 * live-broadcast state, publish time and thumbnails. Each is bound to its JSON key through the
 * FIELD_ constants. Every text value is kept as the raw string from the response; nothing is
 * parsed or checked.
 */
package com.dordabex.apihelper.api.youtube.entities;

import com.google.gson.annotations.SerializedName;

public class Snippet {

    /**
     * Each constant decides which JSON key is read, so renaming one silently leaves its field
     * null.
     */
    private static final String FIELD_CHANNEL_ID = "channelId";
    private static final String FIELD_CHANNEL_TITLE = "channelTitle";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_PUBLISHED_AT = "publishedAt";
    private static final String FIELD_LIVE_BROADCAST_CONTENT = "liveBroadcastContent";
    private static final String FIELD_THUMBNAILS = "thumbnails";
    private static final String FIELD_TITLE = "title";
    @SerializedName(FIELD_CHANNEL_ID)
    private String mChannelId;
    @SerializedName(FIELD_CHANNEL_TITLE)
    private String mChannelTitle;
    @SerializedName(FIELD_DESCRIPTION)
    private String mDescription;
    /**
     * publishedAt stays a string, so callers that need a time value must parse it themselves.
     */
    @SerializedName(FIELD_PUBLISHED_AT)
    private String mPublishedAt;
    @SerializedName(FIELD_LIVE_BROADCAST_CONTENT)
    private String mLiveBroadcastContent;
    /**
     * The JSON key is the plural "thumbnails" while the field and getter are singular. The preset
     * empty Thumbnail keeps getThumbnail() non-null when the key is absent, unless a JSON null or
     * a setter replaces it.
     */
    @SerializedName(FIELD_THUMBNAILS)
    private Thumbnail mThumbnail = new Thumbnail();
    @SerializedName(FIELD_TITLE)
    private String mTitle;

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLiveBroadcastContent() {
        return mLiveBroadcastContent;
    }

    public String getPublishedAt() {
        return mPublishedAt;
    }

    public Thumbnail getThumbnail() {
        return mThumbnail;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setChannelTitle(String mChannelTitle) {
        this.mChannelTitle = mChannelTitle;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setLiveBroadcastContent(String mLiveBroadcastContent) {
        this.mLiveBroadcastContent = mLiveBroadcastContent;
    }

    public void setPublishedAt(String mPublishedAt) {
        this.mPublishedAt = mPublishedAt;
    }

    public void setThumbnail(Thumbnail mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
