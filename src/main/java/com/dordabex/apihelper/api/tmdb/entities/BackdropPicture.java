package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.tmdb.TmdbApi;

/**
 * A backdrop image, in the backdrop sizes TmdbMovie uses. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class BackdropPicture extends Picture {

    private String getImage(String size) {
        return TextUtils.isEmpty(mFilePath) ? "" : TmdbApi.HOST_IMAGES + size + mFilePath;
    }

    @Override
    public String getImageBig() {
        return getImage("original");
    }

    @Override
    public String getImageMedium() {
        return getImage("w1280");
    }

    @Override
    public String getImageSmall() {
        return getImage("w780");
    }
}
