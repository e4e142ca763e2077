package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Watch or collection progress of one season, as listed in a show's Progress.
 */
public class SeasonProgress extends RealmObject {

    @PrimaryKey
    private String id;
    @SerializedName("number")
    @Expose
    private int number;
    @SerializedName("aired")
    @Expose
    private int aired;
    @SerializedName("completed")
    @Expose
    private int completed;
    @SerializedName("episodes")
    @Expose
    private RealmList<EpisodeProgress> episodes = new RealmList<>();

    public int getAired() {
        return aired;
    }

    public int getCompleted() {
        return completed;
    }

    public RealmList<EpisodeProgress> getEpisodes() {
        return episodes;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Prefix "wp", show "123" and number 2 give "wp123s2"; the episodes are rekeyed the same way.
     */
    public void updatePrimaryKey(String prefix, String showId) {
        id = prefix + showId + "s" + number;
        for (EpisodeProgress episode : episodes) {
            episode.updatePrimaryKey(prefix, showId, number);
        }
    }
}
