/*
 * Holds one show both as a Gson-mapped record of the Trakt API (the @Expose/@SerializedName
 * fields) and as a Realm object, with app-side state such as watchlist, collection, favorites and
 * hidden flags, progress counters and per-source ratings kept beside the API fields. Most public
 * getters and setters go through the realmGet$/realmSet$ accessors, which on a plain instance just
 * read or write the field, so a Realm proxy can take over storage when it overrides them. Each
 * date lives twice: a DateTime cache and a millisecond timestamp that the accessors store. Getters
 * rebuild the cache from the timestamp on demand, and updateDates copies caches back. The string
 * key id is filled only by updatePrimaryKey from ids, and equals matches on that key before
 * falling back to the TMDB id.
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
import io.realm.com_dordabex_apihelper_api_trakt_entities_ShowRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Implements the Realm proxy interface itself, so every realmGet$/realmSet$ accessor listed
 * further down exists on the plain class and the convenience getters can always call them.
 */
public class Show extends RealmObject implements TraktItem, com_dordabex_apihelper_api_trakt_entities_ShowRealmProxyInterface {

    @Expose
    @SerializedName("aired_episodes")
    private int airedEpisodes;
    @Expose
    @SerializedName("airs")
    private Airs airs;
    /**
     * Not routed through a realm accessor: getAvailableTranslations and setAvailableTranslations
     * touch this field directly, as do the genre methods for genres.
     */
    @Expose
    @SerializedName("available_translations")
    private List<String> availableTranslations;
    @Expose
    @SerializedName("certification")
    private String certification;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("first_aired")
    private String firstAired;
    @Expose
    @SerializedName("genres")
    private List<String> genres;
    @Expose
    @SerializedName("homepage")
    private String homepage;
    /**
     * Never null on a new instance, because the constructor assigns a fresh Ids; updatePrimaryKey
     * and equals dereference it without a check.
     */
    @Expose
    @SerializedName("ids")
    protected Ids ids;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("network")
    private String network;
    @Expose
    @SerializedName("original_title")
    protected String originalTitle;
    @Expose
    @SerializedName("overview")
    private String overview;
    @Expose
    @SerializedName("rating")
    protected double rating;
    @Expose
    @SerializedName("runtime")
    private int runtime;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("title")
    protected String title;
    @Expose
    @SerializedName("trailer")
    private String trailer;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("votes")
    protected int votes;
    @Expose
    @SerializedName("year")
    protected int year;
    //-----------------------------------------------------------------------
    private String creators;
    private String formattedGenres;

    /**
     * String form of the Trakt id, written only by updatePrimaryKey; until then it is null, and
     * equals falls back to the TMDB id.
     */
    @PrimaryKey
    private String id;

    // Custom
    private boolean isCrew;
    /**
     * These flags and counters carry no JSON annotations and describe the user's own relation to
     * the show; isCrew, unlike the rest, is read and written directly by isAsCrew/setAsCrew
     * without a realm accessor.
     */
    private boolean isInWatchlist;
    private boolean isInFavorites;
    private boolean notifications;
    private boolean isInWatchedlist;
    private boolean isInCollection;
    private boolean isHidden;
    private boolean isHiddenCollected;
    private boolean isHiddenCalendar;
    private int numberSeasons;
    private int numberEpisodes;
    /**
     * Read and written directly by getItemNumber/setItemNumber, not through a realm accessor;
     * starts at Values.INVALID_ID until a caller assigns a position.
     */
    private int mItemNumber;
    /**
     * Plain field behind getImages/setImages, with no realm accessor and no JSON annotation.
     */
    private Images mImages;

    /**
     * In-memory DateTime caches; the lasting form of each date is the matching timestamp field
     * below, and the getters rebuild a cache from it when it is null.
     */
    private DateTime collectedAt;
    private DateTime lastWatchedAt;
    private DateTime listedAt;
    private DateTime ratedAt;

    /**
     * Epoch milliseconds written by the date setters and updateDates; only values above 0 count as
     * a date, so 0 means no date.
     */
    private long collectedAtTimestamp;
    private long lastWatchedAtTimestamp;
    private long listedAtTimestamp;
    private long ratedAtTimestamp;

    private double percentageWatched;
    private double percentageCollected;

    private int remainingWatched;
    private int remainingCollected;

    /**
     * Its accessors are named realmGet$mUserRating/realmSet$mUserRating, after the field, while
     * the public pair is getUserRating/setUserRating.
     */
    protected int mUserRating;
    protected double tmdbRating;
    protected int tmdbvotes;
    protected double imdbRating;
    protected int imdbvotes;

    public Show() {
        // Runs before any realmSet$ call below so that, when this object is a Realm proxy, the
        // overridden setters already have their object context.
        if (this instanceof RealmObjectProxy) ((RealmObjectProxy) this).realm$injectObjectContext();
        // Gives every new show a non-null Ids holder before any caller can read getIds.
        realmSet$ids(new Ids());
        // Both lists start empty rather than null, so callers can iterate or add without a null
        // check.
        availableTranslations = new ArrayList<>();
        genres = new ArrayList<>();

        realmSet$notifications(true);// added by default
        // The three hidden flags start false, so a new show shows up everywhere until a caller
        // hides it.
        realmSet$isHidden(false);
        realmSet$isHiddenCollected(false);
        realmSet$isHiddenCalendar(false);
        // Marks the show as having no list position until setItemNumber is called.
        mItemNumber = Values.INVALID_ID;
    }

    public int getAiredEpisodes() {
        return realmGet$airedEpisodes();
    }

    public void setAiredEpisodes(int airedEpisodes) {
        realmSet$airedEpisodes(airedEpisodes);
    }

    public Airs getAirs() {
        return realmGet$airs();
    }

    public void setAirs(Airs airs) {
        realmSet$airs(airs);
    }

    /**
     * Reads the isCrew field directly; this value bypasses the realm accessors.
     */
    public boolean isAsCrew() {
        return isCrew;
    }

    public void setAsCrew(boolean crew) {
        isCrew = crew;
    }

    /**
     * Returns the list held by this object rather than a copy, so changes by the caller show up
     * here.
     */
    public List<String> getAvailableTranslations() {
        return availableTranslations;
    }

    public void setAvailableTranslations(List<String> availableTranslations) {
        this.availableTranslations = availableTranslations;
    }

    public String getCertification() {
        return realmGet$certification();
    }

    public void setCertification(String certification) {
        realmSet$certification(certification);
    }

    /**
     * Builds the cache lazily: while collectedAt is null and the stored timestamp is above 0, it
     * wraps those millis in a DateTime, e.g. a timestamp of 1000 gives a DateTime one second after
     * the epoch; with a timestamp of 0 or less it returns null. Once built, the cache is returned
     * as is on later calls.
     */
    @Override
    public DateTime getCollectedAt() {
        if (collectedAt == null) {
            if (realmGet$collectedAtTimestamp() > 0) {
                collectedAt = new DateTime(realmGet$collectedAtTimestamp());
            }
        }
        return collectedAt;
    }

    /**
     * A non-null date writes its millis to the timestamp and the cache together. A null date
     * clears only the cache, and the timestamp keeps its earlier value, so the next getCollectedAt
     * rebuilds that earlier date from it.
     */
    @Override
    public void setCollectedAt(DateTime dt) {
        if (dt != null) {
            realmSet$collectedAtTimestamp(dt.getMillis());
        }
        collectedAt = dt;
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public String getCreators() {
        return realmGet$creators();
    }

    public void setCreators(String creators) {
        realmSet$creators(creators);
    }

    public String getFirstAired() {
        return realmGet$firstAired();
    }

    public void setFirstAired(String firstAired) {
        realmSet$firstAired(firstAired);
    }

    public String getFormattedGenres() {
        return realmGet$formattedGenres();
    }

    public void setFormattedGenres(String formattedGenres) {
        realmSet$formattedGenres(formattedGenres);
    }

    /**
     * Like the translations getter, hands back the held list itself, not a copy.
     */
    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public String getHomepage() {
        return realmGet$homepage();
    }

    public void setHomepage(String homepage) {
        realmSet$homepage(homepage);
    }

    /**
     * Goes through realmGet$ids, so a proxy's stored Ids is returned when one is in play.
     */
    @Override
    public Ids getIds() {
        return realmGet$ids();
    }

    @Override
    public void setIds(Ids ids) {
        realmSet$ids(ids);
    }

    /**
     * Reads mImages directly; images are not routed through realm accessors.
     */
    @Override
    public Images getImages() {
        return mImages;
    }

    @Override
    public void setImages(Images images) {
        mImages = images;
    }

    public double getImdbRating() {
        return realmGet$imdbRating();
    }

    public void setImdbRating(double imdbRating) {
        realmSet$imdbRating(imdbRating);
    }

    public int getImdbvotes() {
        return realmGet$imdbvotes();
    }

    public void setImdbvotes(int imdbvotes) {
        realmSet$imdbvotes(imdbvotes);
    }

    /**
     * Value is Values.INVALID_ID unless setItemNumber has been called.
     */
    @Override
    public int getItemNumber() {
        return mItemNumber;
    }

    @Override
    public void setItemNumber(int item_number) {
        mItemNumber = item_number;
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    /**
     * Same lazy rebuild as getCollectedAt: the timestamp is used only when the cache is null and
     * the timestamp is above 0; otherwise the result is the cache, which may be null.
     */
    @Override
    public DateTime getLastWatchedAt() {
        if (lastWatchedAt == null) {
            if (realmGet$lastWatchedAtTimestamp() > 0) {
                lastWatchedAt = new DateTime(realmGet$lastWatchedAtTimestamp());
            }
        }
        return lastWatchedAt;
    }

    /**
     * As with setCollectedAt, a null date drops only the cache and leaves the stored timestamp as
     * it was.
     */
    @Override
    public void setLastWatchedAt(DateTime dt) {
        if (dt != null) {
            realmSet$lastWatchedAtTimestamp(dt.getMillis());
        }
        lastWatchedAt = dt;
    }

    /**
     * Lazy rebuild from listedAtTimestamp, on the same rule as getCollectedAt.
     */
    @Override
    public DateTime getListedAt() {
        if (listedAt == null) {
            if (realmGet$listedAtTimestamp() > 0) {
                listedAt = new DateTime(realmGet$listedAtTimestamp());
            }
        }
        return listedAt;
    }

    /**
     * Non-null dates update timestamp and cache; null clears the cache only.
     */
    @Override
    public void setListedAt(DateTime dt) {
        if (dt != null) {
            realmSet$listedAtTimestamp(dt.getMillis());
        }
        listedAt = dt;
    }

    public String getNetwork() {
        return realmGet$network();
    }

    public void setNetwork(String network) {
        realmSet$network(network);
    }

    /**
     * True for a new show, because the constructor sets notifications on.
     */
    public boolean hasNotifications() {
        return realmGet$notifications();
    }

    public void setNotifications(boolean notify) {
        realmSet$notifications(notify);
    }

    public int getNumberEpisodes() {
        return realmGet$numberEpisodes();
    }

    public void setNumberEpisodes(int numberEpisodes) {
        realmSet$numberEpisodes(numberEpisodes);
    }

    public int getNumberSeasons() {
        return realmGet$numberSeasons();
    }

    public void setNumberSeasons(int numberSeasons) {
        realmSet$numberSeasons(numberSeasons);
    }

    @Override
    public String getOriginalTitle() {
        return realmGet$originalTitle();
    }

    @Override
    public void setOriginalTitle(String originalTitle) {
        realmSet$originalTitle(originalTitle);
    }

    public String getOverview() {
        return realmGet$overview();
    }

    public void setOverview(String overview) {
        realmSet$overview(overview);
    }

    public double getPercentageCollected() {
        return realmGet$percentageCollected();
    }

    public void setPercentageCollected(double percentageCollected) {
        realmSet$percentageCollected(percentageCollected);
    }

    public double getPercentageWatched() {
        return realmGet$percentageWatched();
    }

    public void setPercentageWatched(double percentageWatched) {
        realmSet$percentageWatched(percentageWatched);
    }

    /**
     * Null until updatePrimaryKey has run, since nothing else in this class writes id.
     */
    @Override
    public String getPrimaryKey() {
        return realmGet$id();
    }

    /**
     * Lazy rebuild from ratedAtTimestamp, on the same rule as getCollectedAt.
     */
    @Override
    public DateTime getRatedAt() {
        if (ratedAt == null) {
            if (realmGet$ratedAtTimestamp() > 0) {
                ratedAt = new DateTime(realmGet$ratedAtTimestamp());
            }
        }
        return ratedAt;
    }

    /**
     * Non-null dates update timestamp and cache; null clears the cache only.
     */
    @Override
    public void setRatedAt(DateTime dt) {
        if (dt != null) {
            realmSet$ratedAtTimestamp(dt.getMillis());
        }
        ratedAt = dt;
    }

    @Override
    public double getRating() {
        return realmGet$rating();
    }

    @Override
    public void setRating(double rating) {
        realmSet$rating(rating);
    }

    public int getRemainingCollected() {
        return realmGet$remainingCollected();
    }

    public void setRemainingCollected(int remainingCollected) {
        realmSet$remainingCollected(remainingCollected);
    }

    public int getRemainingWatched() {
        return realmGet$remainingWatched();
    }

    public void setRemainingWatched(int remainingWatched) {
        realmSet$remainingWatched(remainingWatched);
    }

    public int getRuntime() {
        return realmGet$runtime();
    }

    public void setRuntime(int runtime) {
        realmSet$runtime(runtime);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    @Override
    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public void setTitle(String title) {
        realmSet$title(title);
    }

    public double getTmdbRating() {
        return realmGet$tmdbRating();
    }

    public void setTmdbRating(double tmdbRating) {
        realmSet$tmdbRating(tmdbRating);
    }

    public int getTmdbvotes() {
        return realmGet$tmdbvotes();
    }

    public void setTmdbvotes(int tmdbvotes) {
        realmSet$tmdbvotes(tmdbvotes);
    }

    public String getTrailer() {
        return realmGet$trailer();
    }

    public void setTrailer(String trailer) {
        realmSet$trailer(trailer);
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    @Override
    public int getUserRating() {
        return realmGet$mUserRating();
    }

    @Override
    public void setUserRating(int userRating) {
        realmSet$mUserRating(userRating);
    }

    @Override
    public int getVotes() {
        return realmGet$votes();
    }

    @Override
    public void setVotes(int votes) {
        realmSet$votes(votes);
    }

    @Override
    public int getYear() {
        return realmGet$year();
    }

    @Override
    public void setYear(int year) {
        realmSet$year(year);
    }

    /**
     * The three hide flags are independent: hiding in one place leaves the collected and calendar
     * flags as they are, and the other way round.
     */
    @Override
    public void setIsHidden(boolean isHidden) {
        realmSet$isHidden(isHidden);
    }

    @Override
    public boolean isHidden() {
        return realmGet$isHidden();
    }

    public boolean isHiddenCollected() {
        return realmGet$isHiddenCollected();
    }

    public void setHiddenCollected(boolean isHidden) {
        realmSet$isHiddenCollected(isHidden);
    }

    public boolean isHiddenCalendar() {
        return realmGet$isHiddenCalendar();
    }

    public void setHiddenCalendar(boolean isHidden) {
        realmSet$isHiddenCalendar(isHidden);
    }

    @Override
    public boolean isInCollection() {
        return realmGet$isInCollection();
    }

    @Override
    public void setInCollection(boolean isInCollection) {
        realmSet$isInCollection(isInCollection);
    }

    @Override
    public boolean isInWatchlist() {
        return realmGet$isInWatchlist();
    }

    @Override
    public void setInWatchlist(boolean isInWatchlist) {
        realmSet$isInWatchlist(isInWatchlist);
    }

    @Override
    public boolean isInFavorites() {
        return realmGet$isInFavorites();
    }

    @Override
    public void setInFavorites(boolean isInFavorites) {
        realmSet$isInFavorites(isInFavorites);
    }

    @Override
    public boolean isInWatchedlist() {
        return realmGet$isInWatchedlist();
    }

    @Override
    public void setInWatchedlist(boolean isInWatchedlist) {
        realmSet$isInWatchedlist(isInWatchedlist);
    }

    /**
     * Joins title and year as "title (year)", e.g. title "Show" and year 2010 give "Show (2010)";
     * an unset title prints as "null" and an unset year as 0.
     */
    @Override
    public String toString() {
        return realmGet$title() + " (" + realmGet$year() + ")";
    }

    /**
     * Copies each non-null DateTime cache into its timestamp so the stored millis match the cache;
     * a null cache is skipped, so its existing timestamp is left untouched rather than cleared.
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
    }

    /**
     * Stores the Trakt id in string form as the key, e.g. a Trakt id of 1390 gives "1390"; it
     * reads through realmGet$ids and relies on ids being non-null, which the constructor ensures.
     */
    @Override
    public void updatePrimaryKey() {
        realmSet$id(String.valueOf(realmGet$ids().getTrakt()));
    }

    /**
     * Parses the text with Utils.getDate and hands the result to the DateTime overload, so a null
     * parse result behaves like setCollectedAt(null) and keeps the old timestamp.
     */
    public void setCollectedAt(String collectedAt) {
        setCollectedAt(Utils.getDate(collectedAt));
    }

    /**
     * Parses with Utils.getDate and delegates to the DateTime setter, with the same null handling.
     */
    public void setLastWatchedAt(String showLastWatchedAt) {
        setLastWatchedAt(Utils.getDate(showLastWatchedAt));
    }

    /**
     * Parses with Utils.getDate and delegates to setListedAt(DateTime).
     */
    public void setListedAt(String listedAt) {
        setListedAt(Utils.getDate(listedAt));
    }

    /**
     * Parses with Utils.getDate and delegates to setRatedAt(DateTime).
     */
    public void setRatedAt(String ratedAt) {
        setRatedAt(Utils.getDate(ratedAt));
    }

    /**
     * Two shows match in one of two ways: this show's non-empty key equals the other's key, or the
     * key check fails and both TMDB ids are equal and non-zero. E.g. keys "1390" and "1390" match;
     * with this key null and both TMDB ids 1399 they match; with this TMDB id 0 and no key they
     * never match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Show))
            return false;

        final Show show = (Show) obj;
        // TextUtils.isEmpty covers both a null and an empty key, so a show without
        // updatePrimaryKey skips straight to the TMDB comparison.
        if (!TextUtils.isEmpty(realmGet$id()) && realmGet$id().equals(show.getPrimaryKey())) {
            return true;
        } else if (realmGet$ids().getTmdb() != 0L && realmGet$ids().getTmdb() == show.getIds()
                .getTmdb()) {
            return true;
        }

        return false;
    }

    /**
     * This block of realmGet$/realmSet$ pairs is the whole storage layer on a plain Show: each one
     * only reads or writes its field, and the public getters and setters above call them so a
     * proxy's overrides take effect.
     */
    @Override
    public int realmGet$airedEpisodes() {
        return airedEpisodes;
    }

    @Override
    public void realmSet$airedEpisodes(int airedEpisodes) {
        this.airedEpisodes = airedEpisodes;
    }

    @Override
    public Airs realmGet$airs() {
        return airs;
    }

    @Override
    public void realmSet$airs(Airs airs) {
        this.airs = airs;
    }

    @Override
    public String realmGet$certification() {
        return certification;
    }

    @Override
    public void realmSet$certification(String certification) {
        this.certification = certification;
    }

    @Override
    public long realmGet$collectedAtTimestamp() {
        return collectedAtTimestamp;
    }

    @Override
    public void realmSet$collectedAtTimestamp(long collectedAtTimestamp) {
        this.collectedAtTimestamp = collectedAtTimestamp;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public String realmGet$creators() {
        return creators;
    }

    @Override
    public void realmSet$creators(String creators) {
        this.creators = creators;
    }

    @Override
    public String realmGet$firstAired() {
        return firstAired;
    }

    @Override
    public void realmSet$firstAired(String firstAired) {
        this.firstAired = firstAired;
    }

    @Override
    public String realmGet$formattedGenres() {
        return formattedGenres;
    }

    @Override
    public void realmSet$formattedGenres(String formattedGenres) {
        this.formattedGenres = formattedGenres;
    }

    @Override
    public String realmGet$homepage() {
        return homepage;
    }

    @Override
    public void realmSet$homepage(String homepage) {
        this.homepage = homepage;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    /**
     * Only updatePrimaryKey calls this within the class, so the key changes only when that method
     * runs.
     */
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public Ids realmGet$ids() {
        return ids;
    }

    @Override
    public void realmSet$ids(Ids ids) {
        this.ids = ids;
    }

    @Override
    public double realmGet$imdbRating() {
        return imdbRating;
    }

    @Override
    public void realmSet$imdbRating(double imdbRating) {
        this.imdbRating = imdbRating;
    }

    @Override
    public int realmGet$imdbvotes() {
        return imdbvotes;
    }

    @Override
    public void realmSet$imdbvotes(int imdbvotes) {
        this.imdbvotes = imdbvotes;
    }

    @Override
    public boolean realmGet$isHidden() {
        return isHidden;
    }

    @Override
    public void realmSet$isHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    @Override
    public boolean realmGet$isHiddenCalendar() {
        return isHiddenCalendar;
    }

    @Override
    public void realmSet$isHiddenCalendar(boolean isHiddenCalendar) {
        this.isHiddenCalendar = isHiddenCalendar;
    }

    @Override
    public boolean realmGet$isHiddenCollected() {
        return isHiddenCollected;
    }

    @Override
    public void realmSet$isHiddenCollected(boolean isHiddenCollected) {
        this.isHiddenCollected = isHiddenCollected;
    }

    @Override
    public boolean realmGet$isInCollection() {
        return isInCollection;
    }

    @Override
    public void realmSet$isInCollection(boolean isInCollection) {
        this.isInCollection = isInCollection;
    }

    @Override
    public boolean realmGet$isInFavorites() {
        return isInFavorites;
    }

    @Override
    public void realmSet$isInFavorites(boolean isInFavorites) {
        this.isInFavorites = isInFavorites;
    }

    @Override
    public boolean realmGet$isInWatchedlist() {
        return isInWatchedlist;
    }

    @Override
    public void realmSet$isInWatchedlist(boolean isInWatchedlist) {
        this.isInWatchedlist = isInWatchedlist;
    }

    @Override
    public boolean realmGet$isInWatchlist() {
        return isInWatchlist;
    }

    @Override
    public void realmSet$isInWatchlist(boolean isInWatchlist) {
        this.isInWatchlist = isInWatchlist;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    /**
     * Read by getLastWatchedAt to rebuild its cache, where any value of 0 or less means no date.
     */
    @Override
    public long realmGet$lastWatchedAtTimestamp() {
        return lastWatchedAtTimestamp;
    }

    @Override
    public void realmSet$lastWatchedAtTimestamp(long lastWatchedAtTimestamp) {
        this.lastWatchedAtTimestamp = lastWatchedAtTimestamp;
    }

    @Override
    public long realmGet$listedAtTimestamp() {
        return listedAtTimestamp;
    }

    @Override
    public void realmSet$listedAtTimestamp(long listedAtTimestamp) {
        this.listedAtTimestamp = listedAtTimestamp;
    }

    @Override
    public int realmGet$mUserRating() {
        return mUserRating;
    }

    @Override
    public void realmSet$mUserRating(int mUserRating) {
        this.mUserRating = mUserRating;
    }

    @Override
    public String realmGet$network() {
        return network;
    }

    @Override
    public void realmSet$network(String network) {
        this.network = network;
    }

    @Override
    public boolean realmGet$notifications() {
        return notifications;
    }

    @Override
    public void realmSet$notifications(boolean notifications) {
        this.notifications = notifications;
    }

    @Override
    public int realmGet$numberEpisodes() {
        return numberEpisodes;
    }

    @Override
    public void realmSet$numberEpisodes(int numberEpisodes) {
        this.numberEpisodes = numberEpisodes;
    }

    @Override
    public int realmGet$numberSeasons() {
        return numberSeasons;
    }

    @Override
    public void realmSet$numberSeasons(int numberSeasons) {
        this.numberSeasons = numberSeasons;
    }

    @Override
    public String realmGet$originalTitle() {
        return originalTitle;
    }

    @Override
    public void realmSet$originalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    @Override
    public String realmGet$overview() {
        return overview;
    }

    @Override
    public void realmSet$overview(String overview) {
        this.overview = overview;
    }

    @Override
    public double realmGet$percentageCollected() {
        return percentageCollected;
    }

    @Override
    public void realmSet$percentageCollected(double percentageCollected) {
        this.percentageCollected = percentageCollected;
    }

    @Override
    public double realmGet$percentageWatched() {
        return percentageWatched;
    }

    @Override
    public void realmSet$percentageWatched(double percentageWatched) {
        this.percentageWatched = percentageWatched;
    }

    @Override
    public long realmGet$ratedAtTimestamp() {
        return ratedAtTimestamp;
    }

    @Override
    public void realmSet$ratedAtTimestamp(long ratedAtTimestamp) {
        this.ratedAtTimestamp = ratedAtTimestamp;
    }

    @Override
    public double realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$rating(double rating) {
        this.rating = rating;
    }

    @Override
    public int realmGet$remainingCollected() {
        return remainingCollected;
    }

    @Override
    public void realmSet$remainingCollected(int remainingCollected) {
        this.remainingCollected = remainingCollected;
    }

    @Override
    public int realmGet$remainingWatched() {
        return remainingWatched;
    }

    @Override
    public void realmSet$remainingWatched(int remainingWatched) {
        this.remainingWatched = remainingWatched;
    }

    @Override
    public int realmGet$runtime() {
        return runtime;
    }

    @Override
    public void realmSet$runtime(int runtime) {
        this.runtime = runtime;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public double realmGet$tmdbRating() {
        return tmdbRating;
    }

    @Override
    public void realmSet$tmdbRating(double tmdbRating) {
        this.tmdbRating = tmdbRating;
    }

    @Override
    public int realmGet$tmdbvotes() {
        return tmdbvotes;
    }

    @Override
    public void realmSet$tmdbvotes(int tmdbvotes) {
        this.tmdbvotes = tmdbvotes;
    }

    @Override
    public String realmGet$trailer() {
        return trailer;
    }

    @Override
    public void realmSet$trailer(String trailer) {
        this.trailer = trailer;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int realmGet$votes() {
        return votes;
    }

    @Override
    public void realmSet$votes(int votes) {
        this.votes = votes;
    }

    @Override
    public int realmGet$year() {
        return year;
    }

    @Override
    public void realmSet$year(int year) {
        this.year = year;
    }
}
