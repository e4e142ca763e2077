package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a user's stats. Every section starts as an empty object, so its getter returns
 * non-null when the JSON leaves that key out.
 */
public class Stats {

    @SerializedName("movies")
    @Expose
    private MoviesStats movies = new MoviesStats();
    @SerializedName("shows")
    @Expose
    private ShowsStats shows = new ShowsStats();
    @SerializedName("seasons")
    @Expose
    private SeasonsStats seasons = new SeasonsStats();
    @SerializedName("episodes")
    @Expose
    private EpisodesStats episodes = new EpisodesStats();
    @SerializedName("network")
    @Expose
    private NetworkStats network = new NetworkStats();
    @SerializedName("ratings")
    @Expose
    private RatingsStats ratings = new RatingsStats();

    /**
     * @return The episodes
     */
    public EpisodesStats getEpisodes() {
        return episodes;
    }

    /**
     * @return The movies
     */
    public MoviesStats getMovies() {
        return movies;
    }

    /**
     * @return The network
     */
    public NetworkStats getNetwork() {
        return network;
    }

    /**
     * @return The ratings
     */
    public RatingsStats getRatings() {
        return ratings;
    }

    /**
     * @return The seasons
     */
    public SeasonsStats getSeasons() {
        return seasons;
    }

    /**
     * @return The shows
     */
    public ShowsStats getShows() {
        return shows;
    }

    /**
     * @param episodes The episodes
     */
    public void setEpisodes(EpisodesStats episodes) {
        // Setters store whatever they are given, including null, which replaces the non-null
        // default above.
        this.episodes = episodes;
    }

    /**
     * @param movies The movies
     */
    public void setMovies(MoviesStats movies) {
        this.movies = movies;
    }

    /**
     * @param network The network
     */
    public void setNetwork(NetworkStats network) {
        this.network = network;
    }

    /**
     * @param ratings The ratings
     */
    public void setRatings(RatingsStats ratings) {
        this.ratings = ratings;
    }

    /**
     * @param seasons The seasons
     */
    public void setSeasons(SeasonsStats seasons) {
        this.seasons = seasons;
    }

    /**
     * @param shows The shows
     */
    public void setShows(ShowsStats shows) {
        this.shows = shows;
    }

}
