/*
 * Holds one person's TV credits as cast and crew lists of TmdbShow, together with the id from the
 * response; it mirrors PeopleMovieCredits with shows in place of movies.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PeopleTvCredits {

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
    private List<TmdbShow> mCrews = new ArrayList();

    @SerializedName (FIELD_CAST)
    private List<TmdbShow> mCasts = new ArrayList();

    public List<TmdbShow> getCasts() {
        return mCasts;
    }

    public List<TmdbShow> getCrews() {
        return mCrews;
    }

    public long getId() {
        return mId;
    }

    public void setCasts(List<TmdbShow> casts) {
        this.mCasts = casts;
    }

    public void setCrews(List<TmdbShow> crews) {
        this.mCrews = crews;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
