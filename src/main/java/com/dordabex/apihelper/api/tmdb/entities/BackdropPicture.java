package com.dordabex.apihelper.api.tmdb.entities;

/**
 * A backdrop image, in the backdrop sizes TmdbMovie uses. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class BackdropPicture extends Picture {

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
