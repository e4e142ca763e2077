package com.dordabex.apihelper.api;

import com.dordabex.apihelper.api.omdb.entities.OmdbItem;
import com.dordabex.apihelper.api.trakt.entities.Movie;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keys and settings the app provides to the API wrappers. Any getter may return null.
 */
public interface AppInterface {

    String getAppVersion();

    String getOmdbApiKey();

    HashMap<String, OmdbItem> getOmdbCache();

    String getTmdbApiKey();

    String getTvdbApiKey();

    String getTraktClientId();

    String getTraktClientSecret();

    String getTraktRedirectUrl();

    String getRottenTomatoesApiKey();

    CopyOnWriteArrayList<Movie> getUserMovies();

    String getYoutubeApiKey();

    String getGuideBoxApiKey();

    String getMetapiApiPassword();
}
