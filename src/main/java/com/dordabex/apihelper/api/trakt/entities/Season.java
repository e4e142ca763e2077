/*
 * Describes one season of a show, read from JSON by Gson and stored as a Realm object whose
 * primary key is built locally rather than received. Most getters and setters pass through the
 * realmGet$/realmSet$ field accessors; the episode list, the images and the item number are plain
 * fields read and written directly. Each date is held twice, as a DateTime and as an
 * epoch-millisecond long: the DateTime setters write both, the getters rebuild a missing DateTime
 * from a positive long, and updateDates copies into the longs any DateTimes that Gson set
 * directly. updatePrimaryKey needs the show ID and number set first, and equals and hashCode both
 * rest on the id it produces.
 */
package com.dordabex.apihelper.api.trakt.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.Utils;
import com.dordabex.apihelper.api.Values;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dordabex_apihelper_api_trakt_entities_SeasonRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("WeakerAccess")
public class Season extends RealmObject implements TraktItem, com_dordabex_apihelper_api_trakt_entities_SeasonRealmProxyInterface {
    /**
     * Starts at -1 from the constructor until the input or setNumber gives a real value, and it
     * forms part of the id built by updatePrimaryKey.
     */
    @Expose
    @SerializedName("number")
    private int number;
    @Expose
    @SerializedName("ids")
    protected Ids ids;
    @Expose
    @SerializedName("rating")
    protected double rating = 0;
    @Expose
    @SerializedName("votes")
    protected int votes = 0;
    /**
     * Not read through a realm accessor; getEpisodes and setEpisodes hand this list over by
     * reference.
     */
    @Expose
    @SerializedName("episodes")
    private List<Episode> mEpisodes;
    @Expose
    @SerializedName("episode_count")
    private int episodeCount;
    @Expose
    @SerializedName("aired_episodes")
    private int airedEpisodes;
    @SerializedName("first_aired")
    private DateTime firstAiredDate;
    /**
     * Timestamp form of firstAiredDate. updateDates writes it from that date's getMillis() value, and
     * getFirstDate rebuilds the date from it.
     */
    private long firstAired;
    @Expose
    @SerializedName("overview")
    private String overview;
    @Expose
    @SerializedName("title")
    protected String title;
    @Expose
    @SerializedName("year")
    protected int year;
    @Expose
    @SerializedName("original_title")
    protected String originalTitle;
    @Expose
    protected int endYear;

    // My fields
    private boolean isInWatchlist = false;
    private boolean isInWatchedlist = false;
    private boolean isInCollection = false;
    private boolean isInFavorites = false;
    protected int mUserRating = 0;
    /**
     * Starts as Values.INVALID_ID and is read and written only through getItemNumber and
     * setItemNumber, never through a realm accessor.
     */
    private int mItemNumber;
    /**
     * Each DateTime from here down pairs with the long that follows it. The long holds epoch
     * millis, and the lazy getters treat 0 or less as unset.
     */
    private DateTime listedAt;
    private long listedAtTimestamp;
    private DateTime ratedAt;
    private long ratedAtTimestamp;
    private DateTime collectedAt;
    private long collectedAtTimestamp;
    private DateTime lastWatchedAt;
    private long lastWatchedAtTimestamp;
    /**
     * Reached only through getImages and setImages, with no realm accessor.
     */
    private Images mImages;

    @Expose
    @SerializedName("completed")
    private int completed;
    private int collected;
    private String showId;
    private String showName;
    private long showTmdbId;
    private long showTvdbId;
    private boolean isHidden;

    /**
     * Built by updatePrimaryKey as showId + "s" + number, and the only input to equals and
     * hashCode.
     */
    @SuppressWarnings("unused")
    @PrimaryKey
    private String id;

    /**
     * A fresh Ids means getIds is non-null on a new object, and number -1 marks the season number
     * as not yet set.
     */
    public Season() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$ids(new Ids());
        realmSet$number(-1);
        mEpisodes = new ArrayList<>();
        mItemNumber = Values.INVALID_ID;
    }

    /**
     * Compares this id with the other season's getPrimaryKey, which returns its id. A season whose
     * id is null or empty equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Season)) {
            return false;
        }
        Season season = (Season) obj;
        return !TextUtils.isEmpty(realmGet$id()) && realmGet$id().equals(season.getPrimaryKey());
    }

    /**
     * Hashes the same id that equals compares, so equal seasons share a hash; a null id gives 0.
     */
    @Override
    public int hashCode() {
        String key = realmGet$id();
        return key == null ? 0 : key.hashCode();
    }

    public int getAiredEpisodes() {
        return realmGet$airedEpisodes();
    }

    public int getCollected() {
        return realmGet$collected();
    }

    /**
     * Rebuilds the DateTime from collectedAtTimestamp only when the cache is empty and the
     * timestamp is positive, then keeps it. With both unset, this returns null.
     */
    @Override
    public DateTime getCollectedAt() {
        if (collectedAt == null) {
            long timestamp = realmGet$collectedAtTimestamp();
            if (timestamp > 0) {
                collectedAt = new DateTime(timestamp);
            }
        }
        return collectedAt;
    }

    public int getCompleted() {
        return realmGet$completed();
    }

    public int getEndYear() {
        return realmGet$endYear();
    }

    public int getEpisodeCount() {
        return realmGet$episodeCount();
    }

    /**
     * Returns the held list itself, so changes made by callers show up here.
     */
    public List<Episode> getEpisodes() {
        return mEpisodes;
    }

    public long getFirstAired() {
        return realmGet$firstAired();
    }

    /**
     * Same lazy rebuild as getCollectedAt, from firstAired: a positive value gives a cached
     * DateTime, and 0 leaves the result null.
     */
    public DateTime getFirstDate() {
        if (firstAiredDate == null) {
            long firstAired = realmGet$firstAired();
            if (firstAired > 0) {
                firstAiredDate = new DateTime(firstAired);
            }
        }
        return firstAiredDate;
    }

    @Override
    public Ids getIds() {
        return realmGet$ids();
    }

    @Override
    public Images getImages() {
        return mImages;
    }

    @Override
    public int getItemNumber() {
        return mItemNumber;
    }

    @Override
    public DateTime getLastWatchedAt() {
        // Same lazy rebuild, here from lastWatchedAtTimestamp.
        if (lastWatchedAt == null) {
            long timestamp = realmGet$lastWatchedAtTimestamp();
            if (timestamp > 0) {
                lastWatchedAt = new DateTime(timestamp);
            }
        }
        return lastWatchedAt;
    }

    @Override
    public DateTime getListedAt() {
        // Same lazy rebuild, here from listedAtTimestamp.
        if (listedAt == null) {
            long timestamp = realmGet$listedAtTimestamp();
            if (timestamp > 0) {
                listedAt = new DateTime(timestamp);
            }
        }
        return listedAt;
    }

    public int getNumber() {
        return realmGet$number();
    }

    @Override
    public String getOriginalTitle() {
        return realmGet$originalTitle();
    }

    public String getOverview() {
        return realmGet$overview();
    }

    @Override
    public String getPrimaryKey() {
        return realmGet$id();
    }

    @Override
    public DateTime getRatedAt() {
        // Same lazy rebuild, here from ratedAtTimestamp.
        if (ratedAt == null) {
            long timestamp = realmGet$ratedAtTimestamp();
            if (timestamp > 0) {
                ratedAt = new DateTime(timestamp);
            }
        }
        return ratedAt;
    }

    @Override
    public double getRating() {
        return realmGet$rating();
    }

    public String getShowId() {
        return realmGet$showId();
    }

    public String getShowName() {
        return realmGet$showName();
    }

    public long getShowTmdbId() {
        return realmGet$showTmdbId();
    }

    public long getShowTvdbId() {
        return realmGet$showTvdbId();
    }

    @Override
    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public int getUserRating() {
        return realmGet$mUserRating();
    }

    @Override
    public int getVotes() {
        return realmGet$votes();
    }

    @Override
    public int getYear() {
        return realmGet$year();
    }

    @Override
    public boolean isHidden() {
        return realmGet$isHidden();
    }

    @Override
    public boolean isInCollection() {
        return realmGet$isInCollection();
    }

    @Override
    public boolean isInFavorites() {
        return realmGet$isInFavorites();
    }

    @Override
    public boolean isInWatchedlist() {
        return realmGet$isInWatchedlist();
    }

    @Override
    public boolean isInWatchlist() {
        return realmGet$isInWatchlist();
    }

    public void setAiredEpisodes(int airedEpisodes) {
        realmSet$airedEpisodes(airedEpisodes);
    }

    public void setCollected(int collected) {
        realmSet$collected(collected);
    }

    /**
     * Whatever Utils.getDate returns goes on to the DateTime overload, so a null result clears the
     * cached date but keeps the old timestamp; the same holds for the other string date setters
     * below.
     */
    public void setCollectedAt(String dateString) {
        setCollectedAt(Utils.getDate(dateString));
    }

    public void setCompleted(int completed) {
        realmSet$completed(completed);
    }

    public void setEndYear(int endYear) {
        realmSet$endYear(endYear);
    }

    public void setEpisodeCount(int episodeCount) {
        realmSet$episodeCount(episodeCount);
    }

    /**
     * Stores the caller's list by reference, not a copy.
     */
    public void setEpisodes(List<Episode> episodes) {
        mEpisodes = episodes;
    }

    /**
     * Changes only the timestamp. A DateTime already cached in firstAiredDate is kept, so
     * getFirstDate goes on returning it.
     */
    public void setFirstAired(long firstAired) {
        realmSet$firstAired(firstAired);
    }

    @Override
    public void setIds(Ids ids) {
        realmSet$ids(ids);
    }

    public void setImages(Images images) {
        mImages = images;
    }

    @Override
    public void setInCollection(boolean inCollection) {
        realmSet$isInCollection(inCollection);
    }

    @Override
    public void setInFavorites(boolean inFavorites) {
        realmSet$isInFavorites(inFavorites);
    }

    @Override
    public void setInWatchedlist(boolean inWatchedlist) {
        realmSet$isInWatchedlist(inWatchedlist);
    }

    @Override
    public void setInWatchlist(boolean inWatchlist) {
        realmSet$isInWatchlist(inWatchlist);
    }

    @Override
    public void setIsHidden(boolean isHidden) {
        realmSet$isHidden(isHidden);
    }

    public void setItemNumber(int number) {
        mItemNumber = number;
    }

    public void setLastWatchedAt(String dateString) {
        setLastWatchedAt(Utils.getDate(dateString));
    }

    public void setListedAt(String dateString) {
        setListedAt(Utils.getDate(dateString));
    }

    public void setNumber(int number) {
        realmSet$number(number);
    }

    public void setOriginalTitle(String originalTitle) {
        realmSet$originalTitle(originalTitle);
    }

    public void setOverview(String overview) {
        realmSet$overview(overview);
    }

    public void setRatedAt(String dateString) {
        setRatedAt(Utils.getDate(dateString));
    }

    @Override
    public void setRating(double rating) {
        realmSet$rating(rating);
    }

    public void setShowId(String showId) {
        realmSet$showId(showId);
    }

    public void setShowName(String showName) {
        realmSet$showName(showName);
    }

    public void setShowTmdbId(long showTmdbId) {
        realmSet$showTmdbId(showTmdbId);
    }

    public void setShowTvdbId(long showTvdbId) {
        realmSet$showTvdbId(showTvdbId);
    }

    @Override
    public void setTitle(String title) {
        realmSet$title(title);
    }

    @Override
    public void setUserRating(int userRating) {
        realmSet$mUserRating(userRating);
    }

    @Override
    public void setVotes(int votes) {
        realmSet$votes(votes);
    }

    @Override
    public void setYear(int year) {
        realmSet$year(year);
    }

    /**
     * Gson sets the DateTime fields directly rather than through their setters, so this copies
     * each non-null one into its timestamp; null dates leave their timestamps as they were.
     */
    @Override
    public void updateDates() {
        if (lastWatchedAt != null) {
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());
        }
        if (collectedAt != null) {
            realmSet$collectedAtTimestamp(collectedAt.getMillis());
        }
        if (listedAt != null) {
            realmSet$listedAtTimestamp(listedAt.getMillis());
        }
        if (ratedAt != null) {
            realmSet$ratedAtTimestamp(ratedAt.getMillis());
        }
        if (firstAiredDate != null) {
            realmSet$firstAired(firstAiredDate.getMillis());
            // A non-zero year from the source wins. Only 0 is replaced, with firstAiredDate.getYear().
            if (realmGet$year() == 0) {
                realmSet$year(firstAiredDate.getYear());
            }
        }
    }

    /**
     * TextUtils.isEmpty catches both null and "". With showId "abc" and number 2 the id becomes
     * "abcs2"; if setNumber was never called, the default -1 gives "abcs-1", so set the number
     * first.
     */
    @Override
    public void updatePrimaryKey() {
        if (TextUtils.isEmpty(realmGet$showId())) {
            throw new IllegalArgumentException("updatePrimaryKey: set show ID first");
        }
        realmSet$id(realmGet$showId() + "s" + realmGet$number());
    }

    /**
     * A null argument clears the cache but keeps the timestamp, so the next getCollectedAt
     * rebuilds the previous date when that timestamp is positive; the other DateTime setters below
     * behave the same.
     */
    @Override
    public void setCollectedAt(DateTime collectedAt) {
        if (collectedAt != null) {
            realmSet$collectedAtTimestamp(collectedAt.getMillis());
        }
        this.collectedAt = collectedAt;
    }

    @Override
    public void setLastWatchedAt(DateTime lastWatchedAt) {
        if (lastWatchedAt != null) {
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());
        }
        this.lastWatchedAt = lastWatchedAt;
    }

    @Override
    public void setListedAt(DateTime listedAt) {
        if (listedAt != null) {
            realmSet$listedAtTimestamp(listedAt.getMillis());
        }
        this.listedAt = listedAt;
    }

    @Override
    public void setRatedAt(DateTime ratedAt) {
        if (ratedAt != null) {
            realmSet$ratedAtTimestamp(ratedAt.getMillis());
        }
        this.ratedAt = ratedAt;
    }

    /**
     * Every realmGet$ and realmSet$ method from here on reads or writes its field directly, with
     * no conversion or check.
     */
    @Override
    public int realmGet$airedEpisodes() {
        return airedEpisodes;
    }

    @Override
    public int realmGet$collected() {
        return collected;
    }

    @Override
    public long realmGet$collectedAtTimestamp() {
        return collectedAtTimestamp;
    }

    @Override
    public int realmGet$completed() {
        return completed;
    }

    @Override
    public int realmGet$endYear() {
        return endYear;
    }

    @Override
    public int realmGet$episodeCount() {
        return episodeCount;
    }

    @Override
    public long realmGet$firstAired() {
        return firstAired;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Ids realmGet$ids() {
        return ids;
    }

    @Override
    public boolean realmGet$isHidden() {
        return isHidden;
    }

    @Override
    public boolean realmGet$isInCollection() {
        return isInCollection;
    }

    @Override
    public boolean realmGet$isInFavorites() {
        return isInFavorites;
    }

    @Override
    public boolean realmGet$isInWatchedlist() {
        return isInWatchedlist;
    }

    @Override
    public boolean realmGet$isInWatchlist() {
        return isInWatchlist;
    }

    @Override
    public long realmGet$lastWatchedAtTimestamp() {
        return lastWatchedAtTimestamp;
    }

    @Override
    public long realmGet$listedAtTimestamp() {
        return listedAtTimestamp;
    }

    @Override
    public int realmGet$mUserRating() {
        return mUserRating;
    }

    @Override
    public int realmGet$number() {
        return number;
    }

    @Override
    public String realmGet$originalTitle() {
        return originalTitle;
    }

    @Override
    public String realmGet$overview() {
        return overview;
    }

    @Override
    public long realmGet$ratedAtTimestamp() {
        return ratedAtTimestamp;
    }

    @Override
    public double realmGet$rating() {
        return rating;
    }

    @Override
    public String realmGet$showId() {
        return showId;
    }

    @Override
    public String realmGet$showName() {
        return showName;
    }

    @Override
    public long realmGet$showTmdbId() {
        return showTmdbId;
    }

    @Override
    public long realmGet$showTvdbId() {
        return showTvdbId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$votes() {
        return votes;
    }

    @Override
    public int realmGet$year() {
        return year;
    }

    @Override
    public void realmSet$airedEpisodes(int value) {
        airedEpisodes = value;
    }

    @Override
    public void realmSet$collected(int value) {
        collected = value;
    }

    @Override
    public void realmSet$collectedAtTimestamp(long value) {
        collectedAtTimestamp = value;
    }

    @Override
    public void realmSet$completed(int value) {
        completed = value;
    }

    @Override
    public void realmSet$endYear(int value) {
        endYear = value;
    }

    @Override
    public void realmSet$episodeCount(int value) {
        episodeCount = value;
    }

    @Override
    public void realmSet$firstAired(long value) {
        firstAired = value;
    }

    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$ids(Ids value) {
        ids = value;
    }

    @Override
    public void realmSet$isHidden(boolean value) {
        isHidden = value;
    }

    @Override
    public void realmSet$isInCollection(boolean value) {
        isInCollection = value;
    }

    @Override
    public void realmSet$isInFavorites(boolean value) {
        isInFavorites = value;
    }

    @Override
    public void realmSet$isInWatchedlist(boolean value) {
        isInWatchedlist = value;
    }

    @Override
    public void realmSet$isInWatchlist(boolean value) {
        isInWatchlist = value;
    }

    @Override
    public void realmSet$lastWatchedAtTimestamp(long value) {
        lastWatchedAtTimestamp = value;
    }

    @Override
    public void realmSet$listedAtTimestamp(long value) {
        listedAtTimestamp = value;
    }

    @Override
    public void realmSet$mUserRating(int value) {
        mUserRating = value;
    }

    @Override
    public void realmSet$number(int value) {
        number = value;
    }

    @Override
    public void realmSet$originalTitle(String value) {
        originalTitle = value;
    }

    @Override
    public void realmSet$overview(String value) {
        overview = value;
    }

    @Override
    public void realmSet$ratedAtTimestamp(long value) {
        ratedAtTimestamp = value;
    }

    @Override
    public void realmSet$rating(double value) {
        rating = value;
    }

    @Override
    public void realmSet$showId(String value) {
        showId = value;
    }

    @Override
    public void realmSet$showName(String value) {
        showName = value;
    }

    @Override
    public void realmSet$showTmdbId(long value) {
        showTmdbId = value;
    }

    @Override
    public void realmSet$showTvdbId(long value) {
        showTvdbId = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$votes(int value) {
        votes = value;
    }

    /**
     * updateDates also writes through this setter, filling a year of 0 from firstAiredDate.
     */
    @Override
    public void realmSet$year(int value) {
        year = value;
    }
}
