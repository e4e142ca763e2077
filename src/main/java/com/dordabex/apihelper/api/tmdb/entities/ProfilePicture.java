package com.dordabex.apihelper.api.tmdb.entities;

/**
 * A person's profile image, in the sizes Person uses. Each URL is TmdbApi.HOST_IMAGES + size + file path, or "" without a path.
 */
public class ProfilePicture extends Picture {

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
