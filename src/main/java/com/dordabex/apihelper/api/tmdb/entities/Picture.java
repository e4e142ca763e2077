/*
 * Base class for image entries that Gson decodes from an images response: it holds the shared
 * metadata (width, height, aspect ratio, language, votes) and the file path. Subclasses supply the
 * three size accessors and can build each URL through getImage, which turns an empty or missing
 * path into "".
 */
package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.google.gson.annotations.SerializedName;

public abstract class Picture {

    private static final String FIELD_ASPECT_RATIO = "aspect_ratio";
    private static final String FIELD_FILE_PATH = "file_path";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_ISO_639_1 = "iso_639_1";
    private static final String FIELD_VOTE_AVERAGE = "vote_average";
    private static final String FIELD_VOTE_COUNT = "vote_count";
    private static final String FIELD_WIDTH = "width";

    @SerializedName (FIELD_ASPECT_RATIO)
    private double mAspectRatio;

    /**
     * Protected so subclasses can read it directly; getImage is where it becomes a URL.
     */
    @SerializedName (FIELD_FILE_PATH)
    protected String mFilePath;

    @SerializedName (FIELD_HEIGHT)
    private int mHeight;

    /**
     * ISO 639-1 language code taken from the "iso_639_1" key; null when the key is absent.
     */
    @SerializedName (FIELD_ISO_639_1)
    private String mIso6391;

    @SerializedName (FIELD_VOTE_AVERAGE)
    private double mVoteAverage;

    @SerializedName (FIELD_VOTE_COUNT)
    private int mVoteCount;

    @SerializedName (FIELD_WIDTH)
    private int mWidth;

    /**
     * The URL of this picture in the given TMDb size, or "" without a file path.
     */
    protected String getImage(String size) {
        // For mFilePath "/p.jpg" and size s, returns TmdbApi.HOST_IMAGES + s + "/p.jpg";
        // TextUtils.isEmpty treats null and "" alike, so both give "".
        return TextUtils.isEmpty(mFilePath) ? "" : TmdbApi.HOST_IMAGES + size + mFilePath;
    }

    /**
     * Abstract, so every concrete subclass must provide these three URLs.
     */
    public abstract String getImageBig();

    public abstract String getImageMedium();

    public abstract String getImageSmall();

    public double getAspectRatio() {
        return mAspectRatio;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getIso6391() {
        return mIso6391;
    }

    public double getVoteAverage() {
        return mVoteAverage;
    }

    public int getVoteCount() {
        return mVoteCount;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setAspectRatio(double aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setIso6391(String iso6391) {
        this.mIso6391 = iso6391;
    }

    public void setVoteAverage(double voteAverage) {
        this.mVoteAverage = voteAverage;
    }

    public void setVoteCount(int voteCount) {
        this.mVoteCount = voteCount;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }
}
