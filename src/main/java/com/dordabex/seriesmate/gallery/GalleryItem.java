/*
 * Holds small, medium and big URLs for one gallery image and passes them between components as a
 * Parcelable. Two items are equal when they have the same non-empty small URL; without one, an
 * item equals only itself.
 */
package com.dordabex.seriesmate.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Provides URLs for different resolution image sizes
 */
public class GalleryItem implements Parcelable {
    private String smallUrl;
    private String bigUrl;
    private String mediumUrl;

    public GalleryItem() {
    }

    /**
     * Get medium image url.
     */
    public String getMediumUrl() {
        return mediumUrl;
    }

    /**
     * Get big image url.
     */
    public String getBigUrl() {
        return bigUrl;
    }

    /**
     * Get small image url.
     */
    public String getSmallUrl() {
        return smallUrl;
    }

    @Override
    public boolean equals(Object o) {
        // A matching non-empty small URL makes two items equal even if their medium or big URLs
        // differ.
        if (o != null && o instanceof GalleryItem) {
            if (!TextUtils.isEmpty(smallUrl) &&
                    smallUrl.equals(((GalleryItem) o).getSmallUrl())) {
                return true;
            }
            return super.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the small URL whenever equals compares by it, so equal items share a hash.
        if (!TextUtils.isEmpty(smallUrl)) {
            return smallUrl.hashCode();
        }
        return super.hashCode();
    }

    public void setMediumUrl(String url) {
        this.mediumUrl = url;
    }

    public void setBigUrl(String url) {
        this.bigUrl = url;
    }

    public void setSmallUrl(String url) {
        this.smallUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destinationParcel, int flags) {
        // The Parcel constructor must read the fields in this same order: small, medium, big.
        destinationParcel.writeString(smallUrl);
        destinationParcel.writeString(mediumUrl);
        destinationParcel.writeString(bigUrl);
    }

    protected GalleryItem(Parcel in) {
        smallUrl = in.readString();
        mediumUrl = in.readString();
        bigUrl = in.readString();
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel source) {
            return new GalleryItem(source);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
