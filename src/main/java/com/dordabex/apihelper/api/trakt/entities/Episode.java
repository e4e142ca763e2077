/*
 * Models one TV episode as both a Gson-mapped API object and a Realm row. Each date is held twice:
 * a Joda DateTime that Realm ignores, and a long millisecond timestamp that Realm stores. The
 * DateTime setters write both copies. The getters rebuild the DateTime from the timestamp when it
 * is missing, and updateDates copies DateTimes into timestamps in bulk. The primary key is built
 * from show ID, season and number by updatePrimaryKey, and equals and hashCode depend on that key.
 */
package com.dordabex.apihelper.api.trakt.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dordabex.apihelper.api.Utils;
import com.dordabex.apihelper.api.Values;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Episode extends RealmObject implements TraktItem {

    private String showName;
    private long showTmdbId;
    private long showTvdbId;
    private long collectedAtTimestamp;
    private long lastWatchedAtTimestamp;
    private long listedAtTimestamp;
    private long ratedAtTimestamp;
    @Expose
    private long firstAiredTimestamp;
    private String showId;
    @PrimaryKey
    private String id;
    @SerializedName("number_abs")
    @Expose
    private int numberAbs;
    @SerializedName("original_title")
    @Expose
    protected String originalTitle;
    @SerializedName("number")
    @Expose
    protected int number;
    @SerializedName("season")
    @Expose
    protected int season;
    @SerializedName("first_aired")
    @Ignore
    private DateTime firstAired;
    @SerializedName("ids")
    @Expose
    protected Ids ids = new Ids();
    @SerializedName("title")
    @Expose
    protected String title;
    private Images mImages;
    @SerializedName("overview")
    @Expose
    private String overview;
    @SerializedName("rating")
    @Expose
    protected double rating;
    @SerializedName("votes")
    @Expose
    protected int votes;
    @SerializedName("year")
    @Expose
    protected int year;
    private int runtime;
    @SerializedName("available_translations")
    @Expose
    @Ignore
    private List<String> availableTranslations = new ArrayList<>();
    private boolean isInCollection;
    private boolean isInWatchedlist;
    private boolean isInWatchlist;
    private boolean isInFavorites;
    private boolean isHidden;
    @Ignore
    private DateTime collectedAt;
    @Ignore
    private DateTime lastWatchedAt;
    @Ignore
    private DateTime listedAt;
    @Ignore
    private DateTime ratedAt;
    protected int mUserRating;
    /**
     * Starts at Values.INVALID_ID until setItemNumber is called.
     */
    private int mItemNumber = Values.INVALID_ID;

    /**
     * IMDB API
     */
    protected double imdbRating;
    protected int imdbvotes;
    /**
     * TMDB API
     */
    protected double tmdbRating;
    protected int tmdbvotes;
    /**
     * Latest update sent by Trakt.tv
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public long getShowTmdbId() {
        return showTmdbId;
    }

    public void setShowTmdbId(long showTmdbId) {
        this.showTmdbId = showTmdbId;
    }

    public long getShowTvdbId() {
        return showTvdbId;
    }

    public void setShowTvdbId(long showTvdbId) {
        this.showTvdbId = showTvdbId;
    }

    public int getNumberAbs() {
        return numberAbs;
    }

    public void setNumberAbs(int numberAbs) {
        this.numberAbs = numberAbs;
    }

    @Override
    public String getOriginalTitle() {
        return originalTitle;
    }

    @Override
    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setFirstAiredTimeStamp(long value) {
        firstAiredTimestamp = value;
    }

    /**
     * Returns the stored timestamp as is, unlike the other date getters, which rebuild a DateTime.
     * It stays 0 until it is set directly or updateDates runs with a non-null firstAired.
     */
    public long getFirstAiredTimeStamp() {
        return firstAiredTimestamp;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    @Override
    public Ids getIds() {
        return ids;
    }

    @Override
    public void setIds(Ids ids) {
        this.ids = ids;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Images getImages() {
        return mImages;
    }

    @Override
    public void setImages(Images images) {
        mImages = images;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    @Override
    public double getRating() {
        return rating;
    }

    @Override
    public void setRating(double rating) {
        this.rating = rating;
    }

    @Override
    public int getVotes() {
        return votes;
    }

    @Override
    public void setVotes(int votes) {
        this.votes = votes;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public void setYear(int year) {
        this.year = year;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    @Override
    public int getUserRating() {
        return mUserRating;
    }

    @Override
    public void setUserRating(int rating) {
        mUserRating = rating;
    }

    public List<String> getAvailableTranslations() {
        return availableTranslations;
    }

    public void setAvailableTranslations(List<String> availableTranslations) {
        this.availableTranslations = availableTranslations;
    }

    @Override
    public boolean isInCollection() {
        return isInCollection;
    }

    @Override
    public void setInCollection(boolean value) {
        isInCollection = value;
    }

    @Override
    public boolean isInWatchedlist() {
        return isInWatchedlist;
    }

    @Override
    public void setInWatchedlist(boolean value) {
        isInWatchedlist = value;
    }

    @Override
    public boolean isInWatchlist() {
        return isInWatchlist;
    }

    @Override
    public void setInWatchlist(boolean value) {
        isInWatchlist = value;
    }

    @Override
    public boolean isInFavorites() {
        return isInFavorites;
    }

    @Override
    public void setInFavorites(boolean value) {
        isInFavorites = value;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setIsHidden(boolean value) {
        isHidden = value;
    }

    @Override
    public DateTime getCollectedAt() {
        // After a load from Realm only the timestamp exists, so the first call builds the DateTime
        // and caches it in the field. A timestamp of 0 or less yields null.
        if (collectedAt == null && collectedAtTimestamp > 0) {
            collectedAt = new DateTime(collectedAtTimestamp);
        }
        return collectedAt;
    }

    public void setCollectedAt(String isoDate) {
        // Parses the ISO text through Utils.getDate and passes the result to the DateTime
        // overload, so the timestamp rule there applies.
        setCollectedAt(Utils.getDate(isoDate));
    }

    @Override
    public void setCollectedAt(DateTime date) {
        // A null date clears the DateTime but keeps the old timestamp, so the next getCollectedAt
        // rebuilds the previous date from it.
        if (date != null) {
            collectedAtTimestamp = date.getMillis();
        }
        collectedAt = date;
    }

    @Override
    public DateTime getLastWatchedAt() {
        // Same lazy rebuild and caching as getCollectedAt, driven by lastWatchedAtTimestamp.
        if (lastWatchedAt == null && lastWatchedAtTimestamp > 0) {
            lastWatchedAt = new DateTime(lastWatchedAtTimestamp);
        }
        return lastWatchedAt;
    }

    public void setLastWatchedAt(String isoDate) {
        setLastWatchedAt(Utils.getDate(isoDate));
    }

    @Override
    public void setLastWatchedAt(DateTime date) {
        // As with collectedAt, null leaves the earlier timestamp in place.
        if (date != null) {
            lastWatchedAtTimestamp = date.getMillis();
        }
        lastWatchedAt = date;
    }

    @Override
    public DateTime getListedAt() {
        // Same lazy rebuild as getCollectedAt, using listedAtTimestamp.
        if (listedAt == null && listedAtTimestamp > 0) {
            listedAt = new DateTime(listedAtTimestamp);
        }
        return listedAt;
    }

    public void setListedAt(String isoDate) {
        setListedAt(Utils.getDate(isoDate));
    }

    @Override
    public void setListedAt(DateTime date) {
        if (date != null) {
            listedAtTimestamp = date.getMillis();
        }
        listedAt = date;
    }

    @Override
    public DateTime getRatedAt() {
        // Same lazy rebuild as getCollectedAt, using ratedAtTimestamp.
        if (ratedAt == null && ratedAtTimestamp > 0) {
            ratedAt = new DateTime(ratedAtTimestamp);
        }
        return ratedAt;
    }

    public void setRatedAt(String isoDate) {
        setRatedAt(Utils.getDate(isoDate));
    }

    @Override
    public void setRatedAt(DateTime date) {
        if (date != null) {
            ratedAtTimestamp = date.getMillis();
        }
        ratedAt = date;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(double imdbRating) {
        this.imdbRating = imdbRating;
    }

    public int getImdbvotes() {
        return imdbvotes;
    }

    public void setImdbvotes(int imdbvotes) {
        this.imdbvotes = imdbvotes;
    }

    public double getTmdbRating() {
        return tmdbRating;
    }

    public void setTmdbRating(double tmdbRating) {
        this.tmdbRating = tmdbRating;
    }

    public int getTmdbvotes() {
        return tmdbvotes;
    }

    public void setTmdbvotes(int tmdbvotes) {
        this.tmdbvotes = tmdbvotes;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int getItemNumber() {
        return mItemNumber;
    }

    @Override
    public void setItemNumber(int value) {
        mItemNumber = value;
    }

    /**
     * Call this before saving when DateTime fields were filled without their setters, otherwise
     * Realm keeps the old timestamps. Null fields leave their timestamps unchanged.
     */
    @Override
    public void updateDates() {
        // Copies the parsed dates into their stored timestamps
        if (lastWatchedAt != null) {
            lastWatchedAtTimestamp = lastWatchedAt.getMillis();
        }
        if (collectedAt != null) {
            collectedAtTimestamp = collectedAt.getMillis();
        }
        if (listedAt != null) {
            listedAtTimestamp = listedAt.getMillis();
        }
        if (ratedAt != null) {
            ratedAtTimestamp = ratedAt.getMillis();
        }
        if (firstAired != null) {
            firstAiredTimestamp = firstAired.getMillis();
        }
    }

    @Override
    public void updatePrimaryKey() {
        // TextUtils.isEmpty is true for both null and "". Without a show ID, keys such as "s1e1"
        // could be the same for episodes of different shows, so the method throws instead.
        if (TextUtils.isEmpty(getShowId())) {
            throw new IllegalArgumentException("updatePrimaryKey: set show ID first");
        }
        // Season and number are read at call time, so changing either later does not update id
        // until this method is called again.
        id = getShowId() + "s" + getSeason() + "e" + getNumber();
    }

    @Override
    public String getPrimaryKey() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Episode) {
            Episode e = (Episode) o;
            // Equality requires a non-empty id on this object, so two episodes without a key are
            // never equal, not even an episode compared with itself.
            return !TextUtils.isEmpty(id) && id.equals(e.getPrimaryKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals, because keyless episodes are
        // never equal anyway.
        return id != null ? id.hashCode() : 0;
    }
}
