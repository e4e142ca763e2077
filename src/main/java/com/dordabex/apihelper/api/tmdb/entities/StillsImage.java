package com.dordabex.apihelper.api.tmdb.entities;

/**
 * An episode still. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class StillsImage extends Picture {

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
