/*
 * Holds one episode as Gson reads it from a TMDb season reply, with a getter for each field and a
 * still picture built from still_path.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * One episode of a TMDb season.
 */
public class TmdbEpisode {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("overview")
    private String overview;
    @SerializedName("episode_number")
    private int episodeNumber;
    @SerializedName("season_number")
    private int seasonNumber;
    @SerializedName("air_date")
    private DateTime airDate;
    /**
     * Zero both when TMDb sends 0 and when the field is missing, as Gson leaves an absent
     * primitive at its default.
     */
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("still_path")
    private String stillPath;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    /**
     * Null when TMDb has no air date.
     */
    public DateTime getAirDate() {
        return airDate;
    }

    public double getVoteAverage() {
        return voteAverage;
    }

    public int getVoteCount() {
        return voteCount;
    }

    /**
     * The episode still, used as the episode's backdrop.
     */
    public StillsImage getBackdrop() {
        // Builds a new picture on each call; a null still_path still yields an object, whose URLs
        // are then "" as StillsImage states.
        StillsImage still = new StillsImage();
        still.setFilePath(stillPath);
        return still;
    }
}
