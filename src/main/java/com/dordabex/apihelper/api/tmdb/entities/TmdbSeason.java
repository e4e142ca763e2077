/*
 * Holds one TV season decoded by Gson from TMDB JSON, with each JSON-backed field marked @Expose,
 * plus its episodes as TmdbEpisode objects. The poster is available in two ways: as the raw
 * posterPath string, and as a PosterPicture that is built from that string on first request and
 * then cached.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TmdbSeason  {

    @Expose
    @SerializedName("air_date")
    private DateTime airDate;
    @Expose
    @SerializedName("episode_count")

    private int episodeCount;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("overview")
    private String overview;
    @Expose
    @SerializedName("poster_path")
    private String posterPath;
    @Expose
    @SerializedName("season_number")
    private int seasonNumber;
    /**
     * The list starts empty, so a season whose JSON has no episodes key gives an empty list rather
     * than null, unless setEpisodes is later given null.
     */
    @Expose
    @SerializedName("episodes")

    //it also contains array of TmdbEpisodes
    private List<TmdbEpisode> episodes = new ArrayList<>();

    private PosterPicture mPoster;

    public DateTime getAirDate() {
        return airDate;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public List<TmdbEpisode> getEpisodes() {
        return episodes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    public PosterPicture getPoster() {
        // Built once from posterPath and then cached, so a later setPosterPath does not change the
        // returned picture unless setPoster(null) clears the cache first.
        if (mPoster == null) {
            mPoster = new PosterPicture();
            mPoster.setFilePath(posterPath);
        }
        return mPoster;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setAirDate(DateTime airDate) {
        this.airDate = airDate;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setEpisodes(List<TmdbEpisode> episodes) {
        this.episodes = episodes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setPoster(PosterPicture poster) {
        mPoster = poster;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
}
