/*
 * Holds one movie as a Realm-persisted record that gathers data from several sources: ids and
 * basic fields filled by Gson through the @Expose/@SerializedName names, Rotten Tomatoes, IMDb and
 * TMDB scores, the user's list badges, and poster and fanart images. Most public getters and
 * setters go through the realmGet$/realmSet$ accessors of the proxy interface. Each date is kept
 * twice, as a DateTime and as a long millisecond timestamp; the setters and updateDates fill the
 * timestamp, and the getters rebuild the DateTime from it. toJsonSmallObject and toJsonFullObject
 * write a separate local JSON form using the key constants at the end, and fromJson reads that
 * form back. equals matches movies by IMDb, TMDB or Rotten Tomatoes id, or by title and year,
 * which lets updateBadges find the user's copy of a movie.
 */
package com.dordabex.apihelper.api.trakt.entities;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dordabex.apihelper.api.APIManager;
import com.dordabex.apihelper.api.Utils;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.guidebox.entities.PurchaseWebSource;
import com.dordabex.apihelper.api.metapi.entities.Theater;
import com.dordabex.apihelper.api.tmdb.entities.Person;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_dordabex_apihelper_api_trakt_entities_MovieRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie extends RealmObject implements TraktItem, com_dordabex_apihelper_api_trakt_entities_MovieRealmProxyInterface {

    /**
     * Primary key text, null until updatePrimaryKey copies the Trakt id into it; the constructor
     * leaves it unset.
     */
    @PrimaryKey
    private String       id;
    /**
     * The constructor replaces this with a fresh Ids, so equals, fromJson, convertToGenericMovie
     * and the JSON writers can read ids without a null check, as long as setIds is not given null.
     */
    @Expose @SerializedName("ids")
    protected Ids        ids;
    @Expose @SerializedName("title")
    protected String     title;
    @Expose @SerializedName("original_title")
    protected String     originalTitle;
    @Expose @SerializedName("year")
    protected int        year;
    /**
     * The release date is held here and again in releasedTimestamp as epoch milliseconds;
     * setReleased and updateDates fill the timestamp, and getReleased rebuilds this DateTime from
     * it when the field is null.
     */
    @Expose @SerializedName("released")
    private DateTime     released;
    private long         releasedTimestamp;
    @Expose @SerializedName("certification")
    private String       certification;
    @Expose @SerializedName("runtime")
    private int          runtime;
    @Expose @SerializedName("tagline")
    private String       tagline;
    @Expose @SerializedName("overview")
    private String       overview;
    @Expose @SerializedName("homepage")
    private String       homepage;
    @Expose @SerializedName("trailer")
    private String       trailer;
    @Expose @SerializedName("votes")
    protected int        votes;
    @Expose @SerializedName("rating")
    protected double     rating;
    @Expose @SerializedName("updated_at")
    private String       updatedAt;
    @Expose @SerializedName("language")
    private String       language;
    @Expose @SerializedName("available_translations")
    private List<String> availableTranslations;
    @Expose @SerializedName("genres")
    private List<String> genres;
    /**
     * Badge flags for the user's lists; the setters, fromJson and updateBadges write them, and
     * toJsonSmallObject writes them out.
     */
    private boolean      isInWatchlist;
    private boolean      isInWatchedlist;
    private boolean      isInCollection;
    private boolean      isInFavorites;
    private boolean      isHidden;
    /**
     * The user's own rating, stored under ADVANCED_RATING in the local JSON and copied from the
     * user's list entry by updateBadges.
     */
    protected int        mUserRating;
    /**
     * Each of the four user dates below uses the same DateTime-plus-timestamp pairing as released,
     * with a timestamp of 0 meaning no date.
     */
    private DateTime     ratedAt;
    private long         ratedAtTimestamp;
    private DateTime     listedAt;
    private long         listedAtTimestamp;
    private DateTime     lastWatchedAt;
    private long         lastWatchedAtTimestamp;
    private DateTime     collectedAt;
    private long         collectedAtTimestamp;
    private Translation  mTranslations;
    private String       releasedDvd;
    private String       mCountry;
    private String       mDirector;
    private String       mCast;
    private String       mAward;
    private double       mTmdbVote;
    private String       mImdbRating;
    private String       mImdbVote;
    private String       mMetascore;
    /**
     * A positive value is enough for equals to match two movies by this id alone; 0 means unknown
     * and never matches.
     */
    private long         mRottenTomatoesID;
    private String       mRottenTomatoesUrl;
    /**
     * These tomato strings feed getCriticsRatingType (rating and image) and getAudienceRatingType
     * (user rating and user image); the ratings are numbers kept as text and parsed on demand.
     */
    private String       mTomatoConsensus;
    private String       mTomatoRating;
    private String       mTomatoUserRating;
    private String       mTomatoImage;
    private String       mTomatoUserImage;
    private List<Review> mReviews;

    private List<Person> mPeople;
    private List<Theater> mTheaters;
    private int mCollectionID;
    /**
     * Only their setters change these flags; within this class they are read only by their
     * getters.
     */
    private boolean      isMovieInfoSet;
    private boolean      isOmdbInfoSet;
    public  List<PurchaseWebSource>
                         mPurchaseWebSources;
    private Images mImages;

    /**
     * Both numbers start at Values.INVALID_ID; mMovieNumber goes through the proxy accessors,
     * while mItemNumber is a plain field read by getItemNumber.
     */
    private int mMovieNumber;
    private int mItemNumber;

    /**
     * Injects the Realm object context first when this instance is a proxy. It then gives the
     * review, people, theater, translation and genre lists, the Ids and the Images fresh empty
     * instances, and sets both numbers to invalid, so later code can dereference them without null
     * checks.
     */
    public Movie(){
        if (this instanceof RealmObjectProxy)
            ((RealmObjectProxy) this).realm$injectObjectContext();
        mReviews = new ArrayList<Review>();
        mPeople = new ArrayList<Person>();
        mTheaters = new ArrayList<Theater>();
        realmSet$ids(new Ids());
        availableTranslations = new ArrayList<String>();
        genres = new ArrayList<String>();
        realmSet$mImages(new Images());
        realmSet$mMovieNumber(Values.INVALID_ID);
        mItemNumber = Values.INVALID_ID;
    }

    /**
     * Merges this movie into item and returns item itself, not a copy. Each basic field is passed
     * through Utils.copyIfNull with item's current value first and this movie's value second. The
     * Trakt slug and id always come from this movie, and this movie's fanart is used when item has
     * no fanart thumbnail of its own.
     */
    public Movie convertToGenericMovie (Movie item) {
        item.setTitle(Utils.copyIfNull(item.getTitle(), realmGet$title()));
        item.setYear(Utils.copyIfNull(item.getYear(), realmGet$year()));
        item.setReleased(Utils.copyIfNull(item.getReleased(), released));
        item.setCertification(Utils.copyIfNull(item.getCertification(), realmGet$certification()));
        item.setLanguage(Utils.copyIfNull(item.getLanguage(), realmGet$language()));
        item.setVotes(Utils.copyIfNull(item.getVotes(), realmGet$votes()));
        item.setRating(Utils.copyIfNull(item.getRating(), realmGet$rating()));
        item.setTagline(Utils.copyIfNull(item.getTagline(), realmGet$tagline()));
        item.setTrailer(Utils.copyIfNull(item.getTrailer(), realmGet$trailer()));
        item.setHomepage(Utils.copyIfNull(item.getHomepage(), realmGet$homepage()));
        item.setRuntime(Utils.copyIfNull(item.getRuntime(), realmGet$runtime()));
        item.setOverview(Utils.copyIfNull(item.getOverview(), realmGet$overview()));

        // Slug and Trakt id are assigned unconditionally, so item takes this movie's values even
        // when they are empty.
        item.getIds().setSlug(getIds().getSlug());
        item.getIds().setTrakt(getIds().getTrakt());

        // Reads item's fanart thumb without null checks; when the thumb is null or empty, the
        // whole fanart object is taken from this movie rather than copied size by size.
        if (TextUtils.isEmpty(item.getImages().getFanart().getThumb()))
            item.getImages().setFanart(realmGet$mImages().getFanart());
        return item;
    }

    /**
     * Two movies are equal when any one identifier agrees, tried in this order: the same non-empty
     * IMDb id, the same positive TMDB id, the same non-empty title ignoring case with the same
     * year, or the same positive Rotten Tomatoes id. For example, "Alien" 1979 and "ALIEN" 1979
     * match with no ids at all, while two movies whose TMDB ids are both 0 never match on TMDB.
     */
    @Override
    public boolean equals(Object o) {
        if (o ==  null || !(o instanceof Movie))
            return false;

        Movie movie = (Movie) o;

        if ((!TextUtils.isEmpty(getIds().getImdb()) && getIds().getImdb().equals(movie.getIds().getImdb()))
            || (getIds().getTmdb() > 0 && getIds().getTmdb() == movie.getIds().getTmdb()))
            return true;

        // The title test runs only when this title is non-empty; a null title on the other movie
        // makes equalsIgnoreCase return false rather than throw.
        return  (!TextUtils.isEmpty(getTitle()) && getTitle().equalsIgnoreCase(movie.getTitle()) && getYear() == movie.getYear())
                || (realmGet$mRottenTomatoesID() > 0 && realmGet$mRottenTomatoesID() == movie.getRottenTomatoesID());
    }

    /**
     * Reads the local JSON form written by toJsonSmallObject/toJsonFullObject. Missing keys fall
     * back to the opt* defaults ("", 0, false), which overwrite the current
     * values. The date keys are the exception, since they are applied only when present. If
     * parsing fails part way, the fields set before the failure are kept.
     */
    public void fromJson (String json) {
        try {
            // A string that is not a JSON object throws here, before any field is touched, so the
            // movie is left entirely unchanged.
            JSONObject objMovie = new JSONObject(json);
            realmGet$ids().setImdb(objMovie.optString(IMDB));
            realmGet$ids().setTmdb(objMovie.optLong(ID_TMDB));
            setTitle(objMovie.optString(TITLE));
            setYear(objMovie.optInt(YEAR));
            setRuntime(objMovie.optInt(RUNTIME));
            setTrailer(objMovie.optString(TRAILER));
            // THEATER holds the release date as epoch milliseconds, the same form
            // toJsonSmallObject writes from getReleased.
            if (objMovie.has(THEATER)) {
                long released = objMovie.optLong(THEATER);
                setReleased(new DateTime(released));
            }
            // Poster sizes are written into the Images object the movie already holds; the key
            // order thumb, profile, original maps to thumb, medium and full.
            realmGet$mImages().getPoster().setThumb(objMovie.optString(THUMBNAIL));
            realmGet$mImages().getPoster().setMedium(objMovie.optString(PROFILE));
            realmGet$mImages().getPoster().setFull(objMovie.optString(ORIGINAL));

            // Badge flags default to false and the user rating to 0 when their keys are absent, so
            // this replaces any earlier values.
            realmSet$isInFavorites(objMovie.optBoolean(IN_FAVORITES));
            realmSet$isInWatchlist(objMovie.optBoolean(IN_WATCHLIST));
            realmSet$isInWatchedlist(objMovie.optBoolean(IN_WATCHEDLIST));
            realmSet$isInCollection(objMovie.optBoolean(IN_COLLECTION));
            realmSet$mUserRating(objMovie.optInt(ADVANCED_RATING));

            realmGet$mImages().getFanart().setThumb(objMovie.optString
                    (FAN_ART_LOW_QUALITY));
            realmGet$mImages().getFanart().setMedium(objMovie.optString
                    (FAN_ART_DETAILED_QUALITY));
            realmGet$mImages().getFanart().setFull(objMovie.optString
                    (FAN_ART_ORIGINAL_QUALITY));

            // Genres are added to the list already held rather than replacing it; an absent or
            // empty array adds nothing.
            JSONArray arrayGenres = objMovie.optJSONArray(GENRES);
            if (arrayGenres != null && arrayGenres.length() > 0) {
                for (int j = 0; j < arrayGenres.length(); j ++ ) {
                    getGenres().add(arrayGenres.getString(j));
                }
            }
            // Directors, consensus, tagline and synopsis map to mDirector, mTomatoConsensus,
            // tagline and overview, the same pairs toJsonFullObject writes; a missing key stores
            // an empty string.
            realmSet$mDirector(objMovie.optString(ABRIDGED_DIRECTORS));
            realmSet$mTomatoConsensus(objMovie.optString(CRITICS_CONSENSUS));
            realmSet$tagline(objMovie.optString(TAG_LINE));
            realmSet$overview(objMovie.optString(SYNOPSIS));
            // A missing rating key leaves 0 here, so toJsonFullObject can still write RATING and
            // the keys after it.
            realmSet$rating(objMovie.optDouble(RATING, 0));
            // MPAA_RATING fills certification, and the Rotten Tomatoes id defaults to 0 when
            // absent, which equals treats as no id.
            realmSet$certification(objMovie.optString(MPAA_RATING));
            realmSet$mRottenTomatoesID(objMovie.optLong(ROTTEN_TOMATOES_ID));
            realmSet$mTomatoRating(objMovie.optString(TOMATO_RATING));
            realmSet$mTomatoImage(objMovie.optString(TOMATO_IMAGE));

            if (objMovie.has(RATED_AT))
                setRatedAt(new DateTime(objMovie.optLong(RATED_AT)));
            if (objMovie.has(LISTED_AT))
                setListedAt(new DateTime(objMovie.optLong(LISTED_AT)));
            if (objMovie.has(COLLECTED_AT)) {
                setCollectedAt(new DateTime(objMovie.optLong(COLLECTED_AT)));
            }
            if (objMovie.has(WATCHED_AT))
                setLastWatchedAt(new DateTime(objMovie.optLong(WATCHED_AT)));
        } catch (JSONException e) {
            // The log tag and message text are shared with the two toJson methods.
            Log.e("Movie", "Movie toJSON:" + e.getLocalizedMessage());
            e.getStackTrace();
        }
    }

    /**
     * Picks the audience icon from mTomatoUserImage when it is non-empty: "spilled" or "upright",
     * in any letter case, map to their types, and any other text maps to FRESH. Otherwise
     * mTomatoUserRating is parsed as an integer: above 50 is UPRIGHT and 50 or below is SPILLED,
     * so "51" gives UPRIGHT and "50" gives SPILLED. A null or non-numeric rating makes parseInt
     * throw, which gives UNKNOWN.
     */
    public RottenTomatoesRatingType getAudienceRatingType() {
        if (!TextUtils.isEmpty(realmGet$mTomatoUserImage())) {
            if (realmGet$mTomatoUserImage().equalsIgnoreCase("spilled")) {
                return RottenTomatoesRatingType.SPILLED;
            }else if (realmGet$mTomatoUserImage().equalsIgnoreCase("upright")) {
                return RottenTomatoesRatingType.UPRIGHT;
            }
            return RottenTomatoesRatingType.FRESH;
        }

        try {
            int rating = Integer.parseInt(realmGet$mTomatoUserRating());
            if (rating > 50) {
                return RottenTomatoesRatingType.UPRIGHT;
            }

            return RottenTomatoesRatingType.SPILLED;
        } catch (Exception e) {
            return RottenTomatoesRatingType.UNKNOWN;
        }
    }

    /**
     * Returns the held list itself, so changes made by the caller change this movie.
     */
    public List<String> getAvailableTranslations() {
        return availableTranslations;
    }

    public String getAward() {
        return realmGet$mAward();
    }

    public String getCast() {
        return realmGet$mCast();
    }

    public String getCertification() {
        return realmGet$certification();
    }

    /**
     * Rebuilds and caches the DateTime from collectedAtTimestamp when only the timestamp is set; a
     * timestamp of 0 or less returns null.
     */
    @Override
    public DateTime getCollectedAt() {
        if (collectedAt == null && realmGet$collectedAtTimestamp() > 0)
            collectedAt = new DateTime(realmGet$collectedAtTimestamp());
        return collectedAt;
    }

    public int getCollectionID() {
        return mCollectionID;
    }

    public String getCountry() {
        return mCountry;
    }

    /**
     * Picks the critics icon from mTomatoImage first: "rotten" gives ROTTEN, "certified" or
     * "Certified Fresh" in any letter case give CERTIFIED, and any other non-empty text gives
     * FRESH. With no image, mTomatoRating is parsed: 75 and up is CERTIFIED, below 60 is ROTTEN
     * and 60 to 74 is FRESH, so "74" gives FRESH and "75" gives CERTIFIED. A null or unparsable
     * rating also gives FRESH, whereas the audience method gives UNKNOWN.
     */
    public RottenTomatoesRatingType getCriticsRatingType () {
        if (!TextUtils.isEmpty(realmGet$mTomatoImage())) {
            if (realmGet$mTomatoImage().equalsIgnoreCase("rotten")) {
                return RottenTomatoesRatingType.ROTTEN;
            } else if (realmGet$mTomatoImage().equalsIgnoreCase("certified")
                    || realmGet$mTomatoImage().equalsIgnoreCase("Certified Fresh")) {
                return RottenTomatoesRatingType.CERTIFIED;
            }
            return RottenTomatoesRatingType.FRESH;
        }

        try {
            int rating = Integer.parseInt(realmGet$mTomatoRating());
            if (rating > 74) {
                return RottenTomatoesRatingType.CERTIFIED;
            } else if (rating < 60) {
                return RottenTomatoesRatingType.ROTTEN;
            }
            return RottenTomatoesRatingType.FRESH;
        } catch (Exception e) {
            return RottenTomatoesRatingType.FRESH;
        }

    }
    public String getDirector() {
        return realmGet$mDirector();
    }

    /**
     * Returns the live list; fromJson adds to it and toJsonFullObject iterates it, and both expect
     * it to be non-null.
     */
    public List<String> getGenres() {
        return genres;
    }

    public String getGenresToString() {
        return Utils.getArrayToString(genres);
    }

    public String getHomepage() {
        return realmGet$homepage();
    }

    @Override
    public Ids getIds() {
        return realmGet$ids();
    }

    @Override
    public Images getImages() {
        return realmGet$mImages();
    }

    public String getImdbRating() {
        return realmGet$mImdbRating();
    }

    public String getImdbVote() {
        return realmGet$mImdbVote();
    }

    @Override
    public int getItemNumber() {
        return mItemNumber;
    }

    public String getLanguage() {
        return realmGet$language();
    }

    /**
     * Same lazy rebuild as getCollectedAt, using lastWatchedAtTimestamp.
     */
    @Override
    public DateTime getLastWatchedAt() {
        if (lastWatchedAt == null && realmGet$lastWatchedAtTimestamp() > 0)
            lastWatchedAt = new DateTime(realmGet$lastWatchedAtTimestamp());
        return lastWatchedAt;
    }

    /**
     * Same lazy rebuild as getCollectedAt, using listedAtTimestamp.
     */
    @Override
    public DateTime getListedAt() {
        if (listedAt == null && realmGet$listedAtTimestamp() > 0)
            listedAt = new DateTime(realmGet$listedAtTimestamp());
        return listedAt;
    }

    public String getMetascore() {
        return realmGet$mMetascore();
    }

    public int getMovieNumber() {
        return realmGet$mMovieNumber();
    }

    @Override
    public String getOriginalTitle() {
        return realmGet$originalTitle();
    }

    public String getOverview() {
        return realmGet$overview();
    }

    public List<Person> getPeople() {
        return mPeople;
    }

    /**
     * Returns null when either the images or the poster is missing rather than throwing;
     * getPosterProfile and getPosterThumbnail below do the same for the medium and thumb sizes.
     */
    public String getPosterOriginal() {
        return realmGet$mImages() != null && realmGet$mImages().getPoster() != null ? realmGet$mImages().getPoster().getFull():null;
    }

    public String getPosterProfile() {
        return realmGet$mImages() != null && realmGet$mImages().getPoster() != null ? realmGet$mImages().getPoster().getMedium() : null;
    }

    public String getPosterThumbnail() {
        return realmGet$mImages() != null && realmGet$mImages().getPoster() != null ? realmGet$mImages().getPoster().getThumb():null;
    }

    /**
     * Returns the key set by updatePrimaryKey, which is null before that call.
     */
    @Override
    public String getPrimaryKey() {
        return realmGet$id();
    }

    /**
     * Same lazy rebuild as getCollectedAt, using ratedAtTimestamp.
     */
    @Override
    public DateTime getRatedAt() {
        if (ratedAt == null && realmGet$ratedAtTimestamp() > 0)
            ratedAt = new DateTime(realmGet$ratedAtTimestamp());
        return ratedAt;
    }

    @Override
    public double getRating() {
        return realmGet$rating();
    }

    /**
     * Same lazy rebuild as the user dates; this is the form toJsonSmallObject reads, so a release
     * date held only as a timestamp is still written out.
     */
    public DateTime getReleased() {
        if (released == null && realmGet$releasedTimestamp() > 0)
            released = new DateTime(realmGet$releasedTimestamp());
        return released;
    }

    public String getReleasedDvd() {
        return realmGet$releasedDvd();
    }

    public List<Review> getReviews() {
        return mReviews;
    }

    public long getRottenTomatoesID() {
        return realmGet$mRottenTomatoesID();
    }

    public String getRottenTomatoesUrl() {
        return realmGet$mRottenTomatoesUrl();
    }

    public int getRuntime() {
        return realmGet$runtime();
    }

    public String getTagline() {
        return realmGet$tagline();
    }

    public List<Theater> getTheaters() {
        return mTheaters;
    }

    @Override
    public String getTitle() {
        return realmGet$title();
    }

    public double getTmdbRating() {
        return realmGet$mTmdbVote();
    }

    public String getTomatoConsensus() {
        return realmGet$mTomatoConsensus();
    }

    public String getTomatoImage() {
        return realmGet$mTomatoImage();
    }

    public String getTomatoRating() {
        return realmGet$mTomatoRating();
    }

    public String getTomatoUserImage() {
        return realmGet$mTomatoUserImage();
    }

    public String getTomatoUserRating() {
        return realmGet$mTomatoUserRating();
    }

    public String getTrailer() {
        return realmGet$trailer();
    }

    public Translation getTranslations() {
        return realmGet$mTranslations();
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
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

    public boolean isMovieInfoSet() {
        return realmGet$isMovieInfoSet();
    }

    public boolean isOmdbMovieInfoSet() {
        return realmGet$isOmdbInfoSet();
    }

    /**
     * Stores the given list itself rather than a copy; null here is handed back as is by
     * getAvailableTranslations.
     */
    public void setAvailableTranslations(List<String> availableTranslations) {
        this.availableTranslations = availableTranslations;
    }

    public void setAward(String award) {
        realmSet$mAward(award);
    }

    public void setCast(String cast) {
        realmSet$mCast(cast);
    }

    public void setCertification(String certification) {
        realmSet$certification(certification);
    }

    /**
     * A non-null date also sets collectedAtTimestamp. Null clears only the DateTime, so the next
     * getCollectedAt rebuilds the date from the earlier timestamp if that timestamp is positive.
     */
    @Override
    public void setCollectedAt(DateTime collectedAt) {
        if (collectedAt != null)
            realmSet$collectedAtTimestamp(collectedAt.getMillis());
        this.collectedAt = collectedAt;
    }

    public void setCollectionID(int collectionID) {
        mCollectionID = collectionID;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDirector(String director) {
        realmSet$mDirector(director);
    }

    /**
     * Stores the list itself; it must not be null, because fromJson and toJsonFullObject call
     * methods on it without a check.
     */
    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public void setHomepage(String homepage) {
        realmSet$homepage(homepage);
    }

    /**
     * The value must not be null while equals, fromJson, convertToGenericMovie or
     * toJsonSmallObject run, since they read ids directly.
     */
    @Override
    public void setIds(Ids ids) {
        realmSet$ids(ids);
    }

    /**
     * The value must not be null before toJsonSmallObject, fromJson or convertToGenericMovie run,
     * since they reach fanart and poster through it without checks; only the poster getters guard
     * against null.
     */
    @Override
    public void setImages(Images item) {
       realmSet$mImages(item);
    }

    public void setImdbRating(String imdbRating) {
        realmSet$mImdbRating(imdbRating);
    }

    public void setImdbVote(String imdbVote) {
        realmSet$mImdbVote(imdbVote);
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

    /**
     * Writes mItemNumber; mMovieNumber changes only through setMovieNumber.
     */
    @Override
    public void setItemNumber(int movieNumber) {
        mItemNumber = movieNumber;
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    /**
     * Same pairing as setCollectedAt, using lastWatchedAtTimestamp; null clears the DateTime but
     * keeps the timestamp.
     */
    @Override
    public void setLastWatchedAt(DateTime lastWatchedAt) {
        if (lastWatchedAt != null)
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());
        this.lastWatchedAt = lastWatchedAt;
    }

    /**
     * Same pairing as setCollectedAt, using listedAtTimestamp.
     */
    @Override
    public void setListedAt(DateTime listedAt) {
        if (listedAt != null)
            realmSet$listedAtTimestamp(listedAt.getMillis());
        this.listedAt = listedAt;
    }

    public void setMetascore(String metascore) {
        realmSet$mMetascore(metascore);
    }

    public void setMovieInfoSet(boolean movieInfoSet) {
        realmSet$isMovieInfoSet(movieInfoSet);
    }

    public void setMovieNumber(int movieNumber) {
        realmSet$mMovieNumber(movieNumber);
    }

    public void setOmdbMovieInfoSet(boolean omdbMovieInfoSet) {
        realmSet$isOmdbInfoSet(omdbMovieInfoSet);
    }

    @Override
    public void setOriginalTitle(String originalTitle) {
        realmSet$originalTitle(originalTitle);
    }

    public void setOverview(String overview) {
        realmSet$overview(overview);
    }

    public void setPeople(List<Person> people) {
        mPeople = people;
    }

    /**
     * Same pairing as setCollectedAt, using ratedAtTimestamp.
     */
    @Override
    public void setRatedAt(DateTime ratedAt) {
        if (ratedAt != null)
            realmSet$ratedAtTimestamp(ratedAt.getMillis());
        this.ratedAt = ratedAt;
    }

    @Override
    public void setRating(double rating) {
        realmSet$rating(rating);
    }

    /**
     * Unlike the other date setters, null is ignored and leaves both the date and its timestamp as
     * they were.
     */
    public void setReleased(DateTime released) {
        if (released == null)
            return;
        realmSet$releasedTimestamp(released.getMillis());
        this.released = released;
    }

    public void setReleasedDvd(String releasedDvd) {
        realmSet$releasedDvd(releasedDvd);
    }

    public void setReviews(List<Review> reviews) {
        mReviews = reviews;
    }

    public void setRottenTomatoesID(long rottenTomatoesID) {
        realmSet$mRottenTomatoesID(rottenTomatoesID);
    }

    public void setRottenTomatoesUrl(String rottenTomatoesUrl) {
        realmSet$mRottenTomatoesUrl(rottenTomatoesUrl);
    }

    public void setRuntime(int runtime) {
        realmSet$runtime(runtime);
    }

    public void setTagline(String tagline) {
        realmSet$tagline(tagline);
    }

    public void setTheaters(List<Theater> theaters) {
        mTheaters = theaters;
    }

    @Override
    public void setTitle (String title) {
        realmSet$title(title);
    }

    public void setTmdbRating(double tmdbRating) {
        realmSet$mTmdbVote(tmdbRating);
    }

    public void setTomatoConsensus(String tomatoConsensus) {
        realmSet$mTomatoConsensus(tomatoConsensus);
    }

    public void setTomatoImage(String tomatoImage) {
        realmSet$mTomatoImage(tomatoImage);
    }

    public void setTomatoRating(String tomatoRating) {
        realmSet$mTomatoRating(tomatoRating);
    }

    public void setTomatoUserImage(String tomatoUserImage) {
        realmSet$mTomatoUserImage(tomatoUserImage);
    }

    public void setTomatoUserRating(String tomatoUserRating) {
        realmSet$mTomatoUserRating(tomatoUserRating);
    }

    public void setTrailer(String trailer) {
        realmSet$trailer(trailer);
    }

    public void setTranslations(Translation translations) {
        realmSet$mTranslations(translations);
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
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
     * Builds on toJsonSmallObject and adds the detail keys that fromJson also reads: runtime,
     * genres, directors, trailer, tagline, consensus, synopsis, rating, certification and the
     * three Rotten Tomatoes values. A JSONException stops the additions, and whatever was written
     * before it is returned.
     */
    public JSONObject toJsonFullObject () {
        JSONObject item = new JSONObject();

        try {
            item = toJsonSmallObject();
            item.put("ID", "");
            item.put(RUNTIME, getRuntime());

            // GENRES is left out when the list is empty, which fromJson handles the same way as an
            // empty array.
            if (!getGenres().isEmpty()) {
                JSONArray array = new JSONArray();
                for (String genre: getGenres()) {
                    array.put(genre);
                }
                item.put(GENRES, array);
            }
            // org.json removes a key whose value is null, so a null string here produces no key,
            // and fromJson reads it back as an empty string.
            item.put(ABRIDGED_DIRECTORS, realmGet$mDirector());
            item.put(TRAILER, realmGet$trailer());
            item.put(TAG_LINE, realmGet$tagline());
            item.put(CRITICS_CONSENSUS, realmGet$mTomatoConsensus());
            item.put(SYNOPSIS, realmGet$overview());
            // org.json rejects a NaN or infinite double, so such a rating throws here and the keys
            // after RATING are not written.
            item.put(RATING, realmGet$rating());
            item.put(MPAA_RATING, realmGet$certification());
            item.put(ROTTEN_TOMATOES_ID, realmGet$mRottenTomatoesID());
            item.put(TOMATO_RATING, realmGet$mTomatoRating());
            item.put(TOMATO_IMAGE, realmGet$mTomatoImage());
        } catch (JSONException e) {
            Log.e("Movie", "Movie toJSON:" + e.getLocalizedMessage());
            e.getStackTrace();
        }
        return item;
    }

    /**
     * Writes the title, year, release date, poster and fanart URLs, the IMDb and TMDB ids, the
     * four badge flags, the user rating, and each user date that is set. Any null string value
     * drops its key, as in toJsonFullObject.
     */
    public JSONObject toJsonSmallObject () {
        JSONObject item = new JSONObject();
        try {
            // The original title is preferred when non-empty, so after a round trip through
            // fromJson the title field holds the original title, and originalTitle is not
            // restored.
            item.put(TITLE, !TextUtils.isEmpty(getOriginalTitle()) ? getOriginalTitle() : getTitle());
            item.put(YEAR, getYear());
            if (getReleased() != null)
                item.put(THEATER, getReleased().getMillis());
            // Poster sizes come from the null-safe getters, while the fanart lines below reach the
            // images and fanart objects directly.
            item.put(THUMBNAIL, getPosterThumbnail());
            item.put(PROFILE, getPosterProfile());
            item.put(ORIGINAL, getPosterOriginal());
            item.put(FAN_ART_LOW_QUALITY, realmGet$mImages().getFanart().getThumb());
            item.put(FAN_ART_DETAILED_QUALITY, realmGet$mImages().getFanart().getMedium());
            item.put(FAN_ART_ORIGINAL_QUALITY, realmGet$mImages().getFanart().getFull());

            item.put(IMDB, realmGet$ids().getImdb());
            item.put(ID_TMDB, realmGet$ids().getTmdb());
            item.put(IN_FAVORITES, realmGet$isInFavorites());
            item.put(IN_WATCHLIST, realmGet$isInWatchlist());
            item.put(IN_WATCHEDLIST, realmGet$isInWatchedlist());
            item.put(IN_COLLECTION, realmGet$isInCollection());
            item.put(ADVANCED_RATING, realmGet$mUserRating());

            // Each user date is written as epoch milliseconds only when its DateTime is set, and
            // fromJson applies a date only when its key is present.
            if (ratedAt != null)
                item.put(RATED_AT, ratedAt.getMillis());

            if (collectedAt != null)
                item.put(COLLECTED_AT, collectedAt.getMillis());

            if (lastWatchedAt != null)
                item.put(WATCHED_AT, lastWatchedAt.getMillis());

            if (listedAt != null)
                item.put(LISTED_AT, listedAt.getMillis());

        } catch (JSONException e) {
            Log.e("Movie", "Movie toJSON:" + e.getLocalizedMessage());
            e.getStackTrace();
        }
        return item;

    }

    /**
     * Gives the title and year, such as "Alien (1979)"; a null title appears as the text "null".
     */
    @Override
    public String toString() {
        return realmGet$title() + " (" + realmGet$year() + ")";
    }

    /**
     * Looks this movie up in the user's movie list held by APIManager. List.indexOf uses equals,
     * so an entry matching by any id, or by title and year, counts as found. When found, the four
     * list flags and the user rating are copied from that entry onto this movie. Any exception,
     * such as a null app interface or list, is swallowed and leaves this movie unchanged.
     */
    public void updateBadges() {
        try {
            int index = APIManager.getInstance().getAppInterface().getUserMovies().indexOf(this);
            if (index >= 0) {
                Movie tempMovie;
                tempMovie = APIManager.getInstance().getAppInterface().getUserMovies().get(index);
                if (tempMovie != null) {
                    setInFavorites(tempMovie.isInFavorites());
                    setInWatchlist(tempMovie.isInWatchlist());
                    setInWatchedlist(tempMovie.isInWatchedlist());
                    setInCollection(tempMovie.isInCollection());
                    setUserRating(tempMovie.getUserRating());
                }
            }
        } catch (Exception e){}
    }

    /**
     * Copies each cached DateTime into its timestamp field, so the timestamps match dates that
     * were placed in the fields without going through the setters; null dates keep their existing
     * timestamps.
     */
    @Override
    public void updateDates() {
        if (released != null)
            realmSet$releasedTimestamp(released.getMillis());

        if (lastWatchedAt != null)
            realmSet$lastWatchedAtTimestamp(lastWatchedAt.getMillis());

        if (collectedAt != null)
            realmSet$collectedAtTimestamp(collectedAt.getMillis());

        if (listedAt != null)
            realmSet$listedAtTimestamp(listedAt.getMillis());

        if (ratedAt != null)
            realmSet$ratedAtTimestamp(ratedAt.getMillis());
    }

    /**
     * Uses the Trakt id as the key text, so a Trakt id of 1234 gives "1234"; the ids must be
     * filled before this call, because it reads them at that moment.
     */
    @Override
    public void updatePrimaryKey() {
        realmSet$id(String.valueOf(realmGet$ids().getTrakt()));
    }

    /**
     * Icon types returned by getCriticsRatingType (ROTTEN, FRESH, CERTIFIED) and by
     * getAudienceRatingType (UPRIGHT, SPILLED, FRESH, UNKNOWN).
     */
    public static enum RottenTomatoesRatingType {
        ROTTEN,
        FRESH,
        CERTIFIED,
        UPRIGHT,
        SPILLED,
        UNKNOWN
    }

    /**
     * From here on, the realmGet$ and realmSet$ methods are plain field accessors required by the
     * Realm proxy interface; most public getters and setters above call these accessors rather
     * than the fields.
     */
    @Override
    public String realmGet$certification() {
        return certification;
    }

    @Override
    public long realmGet$collectedAtTimestamp() {
        return collectedAtTimestamp;
    }

    @Override
    public String realmGet$homepage() {
        return homepage;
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
    public boolean realmGet$isMovieInfoSet() {
        return isMovieInfoSet;
    }

    @Override
    public boolean realmGet$isOmdbInfoSet() {
        return isOmdbInfoSet;
    }

    @Override
    public String realmGet$language() {
        return language;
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
    public String realmGet$mAward() {
        return mAward;
    }

    @Override
    public String realmGet$mCast() {
        return mCast;
    }

    @Override
    public String realmGet$mDirector() {
        return mDirector;
    }

    @Override
    public Images realmGet$mImages() {
        return mImages;
    }

    @Override
    public String realmGet$mImdbRating() {
        return mImdbRating;
    }

    @Override
    public String realmGet$mImdbVote() {
        return mImdbVote;
    }

    @Override
    public String realmGet$mMetascore() {
        return mMetascore;
    }

    @Override
    public int realmGet$mMovieNumber() {
        return mMovieNumber;
    }

    @Override
    public long realmGet$mRottenTomatoesID() {
        return mRottenTomatoesID;
    }

    @Override
    public String realmGet$mRottenTomatoesUrl() {
        return mRottenTomatoesUrl;
    }

    @Override
    public double realmGet$mTmdbVote() {
        return mTmdbVote;
    }

    @Override
    public String realmGet$mTomatoConsensus() {
        return mTomatoConsensus;
    }

    @Override
    public String realmGet$mTomatoImage() {
        return mTomatoImage;
    }

    @Override
    public String realmGet$mTomatoRating() {
        return mTomatoRating;
    }

    @Override
    public String realmGet$mTomatoUserImage() {
        return mTomatoUserImage;
    }

    @Override
    public String realmGet$mTomatoUserRating() {
        return mTomatoUserRating;
    }

    @Override
    public Translation realmGet$mTranslations() {
        return mTranslations;
    }

    @Override
    public int realmGet$mUserRating() {
        return mUserRating;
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
    public String realmGet$releasedDvd() {
        return releasedDvd;
    }

    @Override
    public long realmGet$releasedTimestamp() {
        return releasedTimestamp;
    }

    @Override
    public int realmGet$runtime() {
        return runtime;
    }

    @Override
    public String realmGet$tagline() {
        return tagline;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$trailer() {
        return trailer;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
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
    public void realmSet$certification(String value) {
        certification = value;
    }

    @Override
    public void realmSet$collectedAtTimestamp(long value) {
        collectedAtTimestamp = value;
    }

    @Override
    public void realmSet$homepage(String value) {
        homepage = value;
    }

    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$ids(Ids ids) {
        this.ids = ids;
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
    public void realmSet$isMovieInfoSet(boolean value) {
        isMovieInfoSet = value;
    }

    @Override
    public void realmSet$isOmdbInfoSet(boolean value) {
        isOmdbInfoSet = value;
    }

    @Override
    public void realmSet$language(String value) {
        language = value;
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
    public void realmSet$mAward(String value) {
        mAward = value;
    }

    @Override
    public void realmSet$mCast(String value) {
        mCast = value;
    }

    @Override
    public void realmSet$mDirector(String value) {
        mDirector = value;
    }

    @Override
    public void realmSet$mImages(Images images) {
        mImages = images;
    }

    @Override
    public void realmSet$mImdbRating(String value) {
        mImdbRating = value;
    }

    @Override
    public void realmSet$mImdbVote(String value) {
        mImdbVote = value;
    }

    @Override
    public void realmSet$mMetascore(String value) {
        mMetascore = value;
    }

    @Override
    public void realmSet$mMovieNumber(int value) {
        mMovieNumber = value;
    }

    @Override
    public void realmSet$mRottenTomatoesID(long value) {
        mRottenTomatoesID = value;
    }

    @Override
    public void realmSet$mRottenTomatoesUrl(String value) {
        mRottenTomatoesUrl = value;
    }

    @Override
    public void realmSet$mTmdbVote(double value) {
        mTmdbVote = value;
    }

    @Override
    public void realmSet$mTomatoConsensus(String value) {
        mTomatoConsensus = value;
    }

    @Override
    public void realmSet$mTomatoImage(String value) {
        mTomatoImage = value;
    }

    @Override
    public void realmSet$mTomatoRating(String value) {
        mTomatoRating = value;
    }

    @Override
    public void realmSet$mTomatoUserImage(String value) {
        mTomatoUserImage = value;
    }

    @Override
    public void realmSet$mTomatoUserRating(String value) {
        mTomatoUserRating = value;
    }

    @Override
    public void realmSet$mTranslations(Translation translation) {
        mTranslations = translation;
    }

    @Override
    public void realmSet$mUserRating(int value) {
        mUserRating = value;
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
    public void realmSet$releasedDvd(String value) {
        releasedDvd = value;
    }

    @Override
    public void realmSet$releasedTimestamp(long value) {
        releasedTimestamp = value;
    }

    @Override
    public void realmSet$runtime(int value) {
        runtime = value;
    }

    @Override
    public void realmSet$tagline(String value) {
        tagline = value;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$trailer(String value) {
        trailer = value;
    }

    @Override
    public void realmSet$updatedAt(String value) {
        updatedAt = value;
    }

    @Override
    public void realmSet$votes(int value) {
        votes = value;
    }

    @Override
    public void realmSet$year(int value) {
        year = value;
    }

    // Keys used by the local JSON form of a movie
    private final String ID                     = "id_rotten_tomatoes";
    /**
     * Each key pairs with one field in fromJson and the toJson methods; changing a value changes
     * the local JSON form, and JSON written with the old key would no longer be read.
     */
    private final String IMDB                   = "id_IMDB";
    private final String TITLE                  = "title";
    private final String YEAR                   = "year";
    private final String THUMBNAIL              = "poster_thumbnail";
    private final String PROFILE                = "poster_profile";
    private final String DETAILED               = "poster_detailed";
    private final String ORIGINAL               = "poster_original";
    private final String CRITICS_SCORE          = "critics_score";
    private final String AUDIENCE_SCORE         = "audience_score";
    private final String CRITICS_RATING         = "critics_rating";
    private final String AUDIENCE_RATING        = "audience_rating";
    private final String SYNOPSIS               = "synopsis";
    private final String RATING                 = "rating";
    private final String CRITICS_CONSENSUS      = "critics_consensus";
    private final String MPAA_RATING            = "mpaa_rating";
    private final String RUNTIME                = "runtime";
    private final String TRAILER                = "trailer";
    private final String THEATER                = "theater";
    private final String DVD                    = "dvd";
    private final String GENRES                 = "genres";
    private final String ABRIDGED_DIRECTORS     = "abridged_directors";
    private final String STUDIO                 = "studio";
    private final String TAG_LINE               = "tag_line";
    private final String ID_TMDB                = "id_tmdb";
    private final String IN_WATCHLIST           = "in_watchlist";
    private final String IN_WATCHEDLIST         = "in_watchedlist";
    private final String IN_COLLECTION          = "in_collection";
    private final String IN_FAVORITES           = "in_favorites";

    private final String ADVANCED_RATING        = "advanced_rating";
    /**
     * Fanart thumb, medium and full URLs, in that order, written by toJsonSmallObject and read by
     * fromJson.
     */
    private final String FAN_ART_LOW_QUALITY    = "fnaart_low";
    private final String FAN_ART_DETAILED_QUALITY    = "fnaart_detailed";
    private final String FAN_ART_ORIGINAL_QUALITY    = "fnaart_original";

    /**
     * These three keys contain spaces and are written only by toJsonFullObject, so JSON from
     * toJsonSmallObject leaves their fields at fromJson's defaults.
     */
    private final String ROTTEN_TOMATOES_ID     = "rotten id";
    private final String TOMATO_RATING          = "tomato rating";
    private final String TOMATO_IMAGE           = "tomato image";

    /**
     * Each date key holds epoch milliseconds and is present only when that date was set at write
     * time.
     */
    private final String LISTED_AT              = "listedAt";
    private final String RATED_AT               = "ratedAt";
    private final String COLLECTED_AT           = "collectedAt";
    private final String WATCHED_AT             = "watchedAt";

}
