/*
 * Holds cast and crew lists of Person together with the id from the response.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TmdbCredits {

    private static final String FIELD_CAST = "cast";
    private static final String FIELD_CREW = "crew";
    private static final String FIELD_ID = "id";

    @SerializedName (FIELD_ID)
    private long mId;

    /**
     * Both lists start empty, so a missing key yields an empty list. Placing a person in mCrews
     * does not set Person.isCrew, which stays false unless setIsCrew is called.
     */
    @SerializedName (FIELD_CREW)
    private List<Person> mCrews = new ArrayList();

    @SerializedName (FIELD_CAST)
    private List<Person> mCasts = new ArrayList();

    public List<Person> getCasts() {
        return mCasts;
    }

    public List<Person> getCrews() {
        return mCrews;
    }

    public long getId() {
        return mId;
    }

    public void setCasts(List<Person> casts) {
        this.mCasts = casts;
    }

    public void setCrews(List<Person> crews) {
        this.mCrews = crews;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
