package com.dordabex.apihelper.api.tmdb.entities;

/**
 * A poster image, in the poster sizes TmdbMovie uses. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class PosterPicture extends Picture {

    @Override
    public String getImageBig() {
        return getImage("w780");
    }

    @Override
    public String getImageMedium() {
        return getImage("w500");
    }

    @Override
    public String getImageSmall() {
        return getImage("w185");
    }
}
