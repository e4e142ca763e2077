/*
 * Holds one person's movie credits, split by role into cast and crew lists of TmdbMovie, together
 * with the id from the response.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PeopleMovieCredits {

    private static final String FIELD_CAST = "cast";
    private static final String FIELD_CREW = "crew";
    private static final String FIELD_ID = "id";

    @SerializedName (FIELD_ID)
    private long mId;

    /**
     * Both lists start empty, so a missing "crew" or "cast" key yields an empty list; the getters
     * return these live lists.
     */
    @SerializedName (FIELD_CREW)
    private List<TmdbMovie> mCrews = new ArrayList();

    @SerializedName (FIELD_CAST)
    private List<TmdbMovie> mCasts = new ArrayList();

    public List<TmdbMovie> getCasts() {
        return mCasts;
    }

    public List<TmdbMovie> getCrews() {
        return mCrews;
    }

    public long getId() {
        return mId;
    }

    public void setCasts(List<TmdbMovie> casts) {
        this.mCasts = casts;
    }

    public void setCrews(List<TmdbMovie> crews) {
        this.mCrews = crews;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
