package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.tmdb.TmdbApi;

/**
 * An episode still. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class StillsImage extends Picture {

    private String getImage(String size) {
        return TextUtils.isEmpty(mFilePath) ? "" : TmdbApi.HOST_IMAGES + size + mFilePath;
    }

    @Override
    public String getImageBig() {
        return getImage("original");
    }

    @Override
    public String getImageMedium() {
        return getImage("w300");
    }

    @Override
    public String getImageSmall() {
        return getImage("w185");
    }
}
