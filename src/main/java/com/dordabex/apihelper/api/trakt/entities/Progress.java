/*
 * Holds a show's progress counts, its per-season progress lists and its next episode, read from
 * JSON by Gson and stored as a Realm object. Every public getter and setter goes through the
 * realmGet$/realmSet$ accessors except the two for lastWatchedAt, a DateTime kept beside a long
 * millisecond copy. setLastWatchedAt, setLastWatchedAtTimestamp and updateDates keep that pair in
 * step. setPrimaryKey must run after the season lists and next episode are filled, because it
 * hands the same prefix and show ID down to each child it finds.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.dordabex.apihelper.api.Values;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dordabex_apihelper_api_trakt_entities_ProgressRealmProxyInterface;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class Progress extends RealmObject implements com_dordabex_apihelper_api_trakt_entities_ProgressRealmProxyInterface {
    @Expose
    @SerializedName("completed")
    private int completed;
    @Expose
    @SerializedName("aired")
    private int aired;
    /**
     * Gson fills this DateTime, and no realm accessor reads or writes it; lastWatchedAtTimestamp
     * below holds the same instant as epoch milliseconds.
     */
    @Expose
    @SerializedName("last_watched_at")
    private DateTime lastWatchedAt;
    private long lastWatchedAtTimestamp;
    @Expose
    @SerializedName("seasons")
    private RealmList<SeasonProgress> seasons;
    @Expose
    @SerializedName("hidden_seasons")
    private RealmList<SeasonProgress> hiddenSeasons;
    @Expose
    @SerializedName("next_episode")
    private NextEpisode nextEpisode;
    /**
     * Written only by setPrimaryKey, as "wp" or "cp" followed by the show ID.
     */
    @PrimaryKey
    private String primaryKey;

    /**
     * Both lists start empty so that setPrimaryKey can iterate them on a new object; after
     * setSeasons or setHiddenSeasons with null, that loop would fail.
     */
    public Progress() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$seasons(new RealmList<>());
        realmSet$hiddenSeasons(new RealmList<>());
    }

    public int getAired() {
        return realmGet$aired();
    }

    public int getCompleted() {
        return realmGet$completed();
    }

    public RealmList<SeasonProgress> getHiddenSeasons() {
        return realmGet$hiddenSeasons();
    }

    /**
     * Returns the held DateTime as it is, without rebuilding it from lastWatchedAtTimestamp, so
     * when only the millis are known, set them through setLastWatchedAtTimestamp.
     */
    public DateTime getLastWatchedAt() {
        return lastWatchedAt;
    }

    public long getLastWatchedAtTimestamp() {
        return realmGet$lastWatchedAtTimestamp();
    }

    public NextEpisode getNextEpisode() {
        return realmGet$nextEpisode();
    }

    public String getPrimaryKey() {
        return realmGet$primaryKey();
    }

    public RealmList<SeasonProgress> getSeasons() {
        return realmGet$seasons();
    }

    public void setAired(int aired) {
        realmSet$aired(aired);
    }

    public void setCompleted(int completed) {
        realmSet$completed(completed);
    }

    public void setHiddenSeasons(RealmList<SeasonProgress> hiddenSeasons) {
        realmSet$hiddenSeasons(hiddenSeasons);
    }

    /**
     * A null date clears the DateTime but leaves the previous timestamp in place.
     */
    public void setLastWatchedAt(DateTime lastWatchedAt) {
        this.lastWatchedAt = lastWatchedAt;
        if (lastWatchedAt != null) {
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());
        }
    }

    /**
     * Always builds a DateTime, so a timestamp of 0 gives the epoch instant rather than null.
     */
    public void setLastWatchedAtTimestamp(long lastWatchedAtTimestamp) {
        realmSet$lastWatchedAtTimestamp(lastWatchedAtTimestamp);
        this.lastWatchedAt = new DateTime(lastWatchedAtTimestamp);
    }

    public void setNextEpisode(NextEpisode nextEpisode) {
        realmSet$nextEpisode(nextEpisode);
    }

    /**
     * The prefix depends on type: WATCHED with showId "123" gives "wp123", and COLLECTED gives
     * "cp123". Any other type leaves the key unchanged and hands an empty prefix to the children.
     */
    public void setPrimaryKey(String showId, Values.PROGRESS type) {
        String prefixType = "";
        switch (type) {
            case WATCHED:
                prefixType = "wp";
                realmSet$primaryKey("wp" + showId);
                break;
            case COLLECTED:
                prefixType = "cp";
                realmSet$primaryKey("cp" + showId);
                break;
        }
        // Only children present at this moment get keys, so fill both lists and the next episode
        // before calling.
        for (SeasonProgress season : (RealmList<SeasonProgress>) realmGet$seasons()) {
            season.updatePrimaryKey(prefixType, showId);
        }
        for (SeasonProgress hiddenSeason : (RealmList<SeasonProgress>) realmGet$hiddenSeasons()) {
            hiddenSeason.updatePrimaryKey(prefixType, showId);
        }
        if (realmGet$nextEpisode() != null) {
            realmGet$nextEpisode().updatePrimaryKey(prefixType, showId);
        }
    }

    public void setSeasons(RealmList<SeasonProgress> seasons) {
        realmSet$seasons(seasons);
    }

    /**
     * Gson sets lastWatchedAt directly rather than through setLastWatchedAt, so this copies its
     * millis into the timestamp; a null date leaves the timestamp as it was.
     */
    public void updateDates() {
        if (lastWatchedAt != null) {
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());
        }
    }

    /**
     * The realmGet$ and realmSet$ methods below read and write the fields directly, with no
     * conversion.
     */
    @Override
    public int realmGet$aired() {
        return aired;
    }

    @Override
    public int realmGet$completed() {
        return completed;
    }

    @Override
    public RealmList realmGet$hiddenSeasons() {
        return hiddenSeasons;
    }

    @Override
    public long realmGet$lastWatchedAtTimestamp() {
        return lastWatchedAtTimestamp;
    }

    @Override
    public NextEpisode realmGet$nextEpisode() {
        return nextEpisode;
    }

    @Override
    public String realmGet$primaryKey() {
        return primaryKey;
    }

    @Override
    public RealmList realmGet$seasons() {
        return seasons;
    }

    @Override
    public void realmSet$aired(int aired) {
        this.aired = aired;
    }

    @Override
    public void realmSet$completed(int completed) {
        this.completed = completed;
    }

    public void realmSet$hiddenSeasons(RealmList hiddenSeasons) {
        this.hiddenSeasons = hiddenSeasons;
    }

    @Override
    public void realmSet$lastWatchedAtTimestamp(long lastWatchedAtTimestamp) {
        this.lastWatchedAtTimestamp = lastWatchedAtTimestamp;
    }

    @Override
    public void realmSet$nextEpisode(NextEpisode nextEpisode) {
        this.nextEpisode = nextEpisode;
    }

    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void realmSet$seasons(RealmList seasons) {
        this.seasons = seasons;
    }
}
