/*
 * Holds a TMDb TV show as Gson reads it and turns it into the app's Trakt Show model.
 * convertToGenericShow copies the scalar fields. For each image path present, it fills the Show's
 * poster or fanart in three sizes through the same Picture subclasses that getPoster and
 * getBackdrop return.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Show;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A TMDb TV show, from /tv/{id}, a search result or a person's TV credits.
 */
public class TmdbShow {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("original_name")
    private String originalName;
    @SerializedName("overview")
    private String overview;
    @SerializedName("first_air_date")
    private DateTime firstAirDate;
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("number_of_seasons")
    private int numberOfSeasons;
    @SerializedName("number_of_episodes")
    private int numberOfEpisodes;
    /**
     * Null when the reply has no creators.
     */
    @SerializedName("created_by")
    private List<CreatedBy> createdBy;
    /**
     * Starts empty, so a reply without "seasons" gives an empty list rather than null.
     */
    @SerializedName("seasons")
    private List<TmdbSeason> seasons = new ArrayList<>();
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("backdrop_path")
    private String backdropPath;

    public double getVoteAverage() {
        return voteAverage;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public int getNumberOfSeasons() {
        return numberOfSeasons;
    }

    public int getNumberOfEpisodes() {
        return numberOfEpisodes;
    }

    public List<CreatedBy> getCreatedBy() {
        return createdBy;
    }

    public List<TmdbSeason> getSeasons() {
        return seasons;
    }

    /**
     * Each call builds a new picture from posterPath, so callers get an object even when the path
     * is null.
     */
    public PosterPicture getPoster() {
        PosterPicture poster = new PosterPicture();
        poster.setFilePath(posterPath);
        return poster;
    }

    public BackdropPicture getBackdrop() {
        BackdropPicture backdrop = new BackdropPicture();
        backdrop.setFilePath(backdropPath);
        return backdrop;
    }

    /**
     * A new Show with the TMDb id, texts, rating, counts and the poster and backdrop URLs. The
     * Trakt id stays 0, so the show is looked up on Trakt by its TMDb id when opened.
     */
    public Show convertToGenericShow() {
        Show show = new Show();
        show.getIds().setTmdb(id);
        show.setTitle(name);
        show.setOriginalTitle(originalName);
        show.setOverview(overview);
        // Without a first air date setYear is not called, so the Show keeps its own default year.
        if (firstAirDate != null) {
            show.setYear(firstAirDate.getYear());
        }
        show.setTmdbRating(voteAverage);
        show.setTmdbvotes(voteCount);
        show.setNumberSeasons(numberOfSeasons);
        show.setNumberEpisodes(numberOfEpisodes);
        Images images = new Images();
        if (!TextUtils.isEmpty(posterPath)) {
            PosterPicture poster = getPoster();
            images.getPoster().setThumb(poster.getImageSmall());
            images.getPoster().setMedium(poster.getImageMedium());
            images.getPoster().setFull(poster.getImageBig());
        }
        if (!TextUtils.isEmpty(backdropPath)) {
            // Backdrops map small w780 to thumb, w1280 to medium and original to full.
            BackdropPicture backdrop = getBackdrop();
            images.getFanart().setThumb(backdrop.getImageSmall());
            images.getFanart().setMedium(backdrop.getImageMedium());
            images.getFanart().setFull(backdrop.getImageBig());
        }
        show.setImages(images);
        return show;
    }
}
