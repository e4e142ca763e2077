/*
 * Groups the picture lists of an images response by kind (profiles, backdrops, posters and
 * stills), each decoded by Gson from its own key, plus the response id.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TmdbImages {

    private static final String FIELD_BACKDROPS = "backdrops";
    private static final String FIELD_ID = "id";
    private static final String FIELD_POSTERS = "posters";
    private static final String FIELD_PROFILES = "profiles";
    private static final String FIELD_STILLS = "stills";

    @SerializedName (FIELD_ID)
    private long mId;

    /**
     * Every list starts empty, so keys the response lacks give empty lists rather than null; the
     * getters return the live lists.
     */
    @SerializedName (FIELD_PROFILES)
    private List<ProfilePicture> mProfiles = new ArrayList();

    @SerializedName (FIELD_BACKDROPS)
    private List<BackdropPicture> mBackdrops = new ArrayList();

    @SerializedName (FIELD_POSTERS)
    private List<PosterPicture> mPosters = new ArrayList();

    @SerializedName (FIELD_STILLS)
    private List<StillsImage> mStills = new ArrayList();

    public List<BackdropPicture> getBackdrops() {
        return mBackdrops;
    }

    public long getId() {
        return mId;
    }

    public List<PosterPicture> getPosters() {
        return mPosters;
    }

    public List<ProfilePicture> getProfiles() {
        return mProfiles;
    }

    public List<StillsImage> getStills() {
        return mStills;
    }

    /**
     * Only the id and profiles have setters; backdrops, posters and stills are filled only by Gson
     * reflection or by changing the lists the getters return.
     */
    public void setId(long id) {
        this.mId = id;
    }

    public void setProfiles(List<ProfilePicture> profiles) {
        this.mProfiles = profiles;
    }
}
