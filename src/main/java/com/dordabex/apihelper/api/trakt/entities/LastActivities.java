/*
 * Models a last-activities response: one LastActivitiesGeneric each for movies, episodes, shows
 * and seasons, list times in a LastActivitieLists, and a DateTime under the all key. The
 * constructor pre-fills every nested object, so a section missing from the JSON leaves an empty
 * object rather than null. all has no default and stays null when absent.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class LastActivities {
    @SerializedName("movies")
    @Expose
    private LastActivitiesGeneric movies;
    @SerializedName("episodes")
    @Expose
    private LastActivitiesGeneric episodes;
    @SerializedName("shows")
    @Expose
    private LastActivitiesGeneric shows;
    @SerializedName("seasons")
    @Expose
    private LastActivitiesGeneric seasons;
    @SerializedName("all")
    @Expose
    private DateTime all;
    @SerializedName("lists")
    @Expose
    private LastActivitieLists lists;

    public DateTime getAll() {
        return all;
    }

    public LastActivitiesGeneric getEpisodes() {
        return episodes;
    }

    public LastActivitieLists getLists() {
        return lists;
    }

    public LastActivitiesGeneric getMovies() {
        return movies;
    }

    public LastActivitiesGeneric getSeasons() {
        return seasons;
    }

    public LastActivitiesGeneric getShows() {
        return shows;
    }

    public void setAll(DateTime all) {
        this.all = all;
    }

    public void setEpisodes(LastActivitiesGeneric episodes) {
        this.episodes = episodes;
    }

    public void setMovies(LastActivitiesGeneric movies) {
        this.movies = movies;
    }

    public void setSeasons(LastActivitiesGeneric seasons) {
        this.seasons = seasons;
    }

    public void setShows(LastActivitiesGeneric shows) {
        this.shows = shows;
    }

    /**
     * This overload takes a LastActivitieLists and assigns the lists field. Java picks between the
     * two setMovies methods by argument type.
     */
    public void setMovies(LastActivitieLists lists) {
        this.lists = lists;
    }

    public LastActivities(){
        this.movies = new LastActivitiesGeneric();
        this.episodes = new LastActivitiesGeneric();
        this.shows = new LastActivitiesGeneric();
        this.seasons = new LastActivitiesGeneric();
        this.lists = new LastActivitieLists();
    }

}
