package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.tmdb.TmdbApi;

/**
 * A person's profile image, in the sizes Person uses. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class ProfilePicture extends Picture {

    private String getImage(String size) {
        return TextUtils.isEmpty(mFilePath) ? "" : TmdbApi.HOST_IMAGES + size + mFilePath;
    }

    @Override
    public String getImageBig() {
        return getImage("original");
    }

    @Override
    public String getImageMedium() {
        return getImage("h632");
    }

    @Override
    public String getImageSmall() {
        return getImage("w185");
    }
}
