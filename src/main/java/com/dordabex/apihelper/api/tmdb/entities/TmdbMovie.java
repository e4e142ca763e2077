/*
 * Holds one movie decoded by Gson from TMDB JSON, with each field bound to its JSON key through
 * the FIELD_ constants, and turns it into the Trakt-side Movie entity. Getters and setters read
 * and write the fields directly, with two exceptions: getYear falls back to the release date's
 * year, and getRevenue clamps the stored long to an int. convertToGenericMovie takes a Movie and
 * passes each of the movie's current values, together with the matching TMDB value, to
 * Utils.copyIfNull. It then fills any empty poster and fanart URL slots, using the sizes in the
 * two private size tables.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.Utils;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.trakt.entities.Movie;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class TmdbMovie {

    private static final String FIELD_ADULT = "adult";
    private static final String FIELD_BACKDROP_PATH = "backdrop_path";
    private static final String FIELD_BELONGS_TO_COLLECTION = "belongs_to_collection";
    private static final String FIELD_BUDGET = "budget";

    private static final String FIELD_HOMEPAGE = "homepage";
    private static final String FIELD_ID = "id";
    private static final String FIELD_IMDB_ID = "imdb_id";

    private static final String FIELD_ORIGINAL_LANGUAGE = "original_language";
    private static final String FIELD_ORIGINAL_TITLE = "original_title";
    private static final String FIELD_OVERVIEW = "overview";

    private static final String FIELD_POPULARITY = "popularity";
    private static final String FIELD_POSTER_PATH = "poster_path";

    private static final String FIELD_RELEASE_DATE = "release_date";
    private static final String FIELD_REVENUE = "revenue";
    private static final String FIELD_RUNTIME = "runtime";

    private static final String FIELD_STATUS = "status";

    private static final String FIELD_TAGLINE = "tagline";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_VIDEO = "video";
    private static final String FIELD_VOTE_AVERAGE = "vote_average";
    private static final String FIELD_VOTE_COUNT = "vote_count";

    /**
     * Read only by convertToGenericMovie, which copies its id into the movie when the JSON carried
     * a belongs_to_collection object; otherwise it stays null.
     */
    @SerializedName(FIELD_BELONGS_TO_COLLECTION)
    private Collection collection;

    @SerializedName(FIELD_ADULT)
    private boolean mAdult;

    @SerializedName(FIELD_BACKDROP_PATH)
    private String mBackdropPath;

    @SerializedName(FIELD_BUDGET)
    private int mBudget;

    @SerializedName(FIELD_HOMEPAGE)
    private String mHomepage;

    @SerializedName(FIELD_ID)
    private long mId;

    @SerializedName(FIELD_IMDB_ID)
    private String mImdbId;

    @SerializedName(FIELD_ORIGINAL_LANGUAGE)
    private String mOriginalLanguage;

    @SerializedName(FIELD_ORIGINAL_TITLE)
    private String mOriginalTitle;

    @SerializedName(FIELD_OVERVIEW)
    private String mOverview;

    @SerializedName(FIELD_POPULARITY)
    private double mPopularity;

    @SerializedName(FIELD_POSTER_PATH)
    private String mPosterPath;

    /**
     * Gson can turn the JSON text into a DateTime only through a registered DateTime type adapter,
     * such as the one TraktHelper.getGsonBuilder adds; getYear falls back on this value.
     */
    @SerializedName(FIELD_RELEASE_DATE)

    private DateTime mReleaseDate;
    /**
     * Kept as a long so large totals fit; getRevenue narrows it back to int.
     */
    @SerializedName(FIELD_REVENUE)
    private long mRevenue;

    @SerializedName(FIELD_RUNTIME)
    private int mRuntime;

    @SerializedName(FIELD_STATUS)
    private String mStatus;
    @SerializedName(FIELD_TAGLINE)
    private String mTagline;
    @SerializedName(FIELD_TITLE)
    private String mTitle;
    @SerializedName(FIELD_VIDEO)
    private boolean mVideo;
    @SerializedName(FIELD_VOTE_AVERAGE)
    private double mVoteAverage;
    @SerializedName(FIELD_VOTE_COUNT)
    private int mVoteCount;

    protected int mYear;

    /**
     * Fills a fresh Movie, so the values come from this object except where a new Movie already
     * carries one.
     */
    public Movie convertToGenericMovie() {
        return convertToGenericMovie(new Movie());
    }

    public String getBackdropPath() {
        return mBackdropPath;
    }

    public int getBudget() {
        return mBudget;
    }

    public Collection getCollection() {
        return collection;
    }

    public String getHomepage() {
        return mHomepage;
    }

    public long getId() {
        return mId;
    }

    public String getImdbId() {
        return mImdbId;
    }

    public String getOriginalLanguage() {
        return mOriginalLanguage;
    }

    public String getOriginalTitle() {
        return mOriginalTitle;
    }

    public String getOverview() {
        return mOverview;
    }

    public double getPopularity() {
        return mPopularity;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public DateTime getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * Clamps rather than truncates: a revenue of 3000000000 returns 2147483647, while a plain cast
     * would wrap to -1294967296.
     */
    public int getRevenue() {
        return (int) Math.min(mRevenue, Integer.MAX_VALUE);
    }

    public int getRuntime() {
        return mRuntime;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTagline() {
        return mTagline;
    }

    public String getTitle() {
        return mTitle;
    }

    public double getVoteAverage() {
        return mVoteAverage;
    }

    public int getVoteCount() {
        return mVoteCount;
    }

    public int getYear() {
        // Example: mYear 0 with a 1999 release date returns 1999; mYear 2001 returns 2001 whatever
        // the date; mYear 0 with no release date returns 0.
        if ((mYear <= 0) && (mReleaseDate != null)) {
            return mReleaseDate.getYear();
        }

        return mYear;
    }

    public boolean isAdult() {
        return mAdult;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public void setAdult(boolean adult) {
        mAdult = adult;
    }

    public void setBackdropPath(String backdropPath) {
        mBackdropPath = backdropPath;
    }

    public void setBudget(int budget) {
        mBudget = budget;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public void setHomepage(String homepage) {
        mHomepage = homepage;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setImdbId(String imdbId) {
        mImdbId = imdbId;
    }

    public void setOriginalLanguage(String originalLanguage) {
        mOriginalLanguage = originalLanguage;
    }

    public void setOriginalTitle(String originalTitle) {
        mOriginalTitle = originalTitle;
    }

    public void setOverview(String overview) {
        mOverview = overview;
    }

    public void setPopularity(double popularity) {
        mPopularity = popularity;
    }

    public void setPosterPath(String posterPath) {
        mPosterPath = posterPath;
    }

    public void setReleaseDate(DateTime releaseDate) {
        mReleaseDate = releaseDate;
    }

    /**
     * Widens the int into the long field, so a value set here never needs the clamp in getRevenue.
     */
    public void setRevenue(int revenue) {
        mRevenue = revenue;
    }

    public void setRuntime(int runtime) {
        mRuntime = runtime;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setTagline(String tagline) {
        mTagline = tagline;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setVideo(boolean video) {
        mVideo = video;
    }

    public void setVoteAverage(double voteAverage) {
        mVoteAverage = voteAverage;
    }

    public void setVoteCount(int voteCount) {
        mVoteCount = voteCount;
    }

    public void setYear(int year) {
        mYear = year;
    }

    /**
     * Mutates and returns the given movie. movie.getIds() is dereferenced without a null check,
     * and so are getImages() with its poster or fanart object whenever the matching path is
     * non-empty, so these must exist. Title, original title, year, TMDB id, IMDb id and release
     * date each pass the movie's own value first and the TMDB value second to Utils.copyIfNull.
     */
    public Movie convertToGenericMovie(Movie movie) {

        movie.setTitle(Utils.copyIfNull(movie.getTitle(), mTitle));
        movie.setOriginalTitle(Utils.copyIfNull(movie.getOriginalTitle(), mOriginalTitle));
        // Passes getYear() rather than mYear, so the release-date fallback applies here too.
        movie.setYear(Utils.copyIfNull(movie.getYear(), getYear()));

        movie.getIds().setTmdb(Utils.copyIfNull(movie.getIds().getTmdb(), mId));
        movie.getIds().setImdb(Utils.copyIfNull(movie.getIds().getImdb(), mImdbId));

        movie.setReleased(Utils.copyIfNull(movie.getReleased(), mReleaseDate));

        // Unlike the fields above, the rating is always overwritten with the TMDB vote average,
        // even when the movie already has one.
        movie.setTmdbRating(mVoteAverage);
        // Without a collection, the movie's collection id is left as it was.
        if (collection != null) {
            movie.setCollectionID(collection.getId());
        }

        // Poster images
        if (!TextUtils.isEmpty(mPosterPath)) {
            // Each poster slot is written only when the movie's matching getter is empty:
            // getPosterThumbnail guards thumb, getPosterProfile guards medium, and
            // getPosterOriginal guards full. URLs are plain concatenation, such as HOST_IMAGES +
            // "w185" + mPosterPath for the thumb, with no separator added.
            if (TextUtils.isEmpty(movie.getPosterThumbnail()))
                movie.getImages().getPoster().setThumb(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovie.SIZE_SMALL
                        + mPosterPath);
            if (TextUtils.isEmpty(movie.getPosterProfile()))
                movie.getImages().getPoster().setMedium(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovie.SIZE_MEDIUM
                        + mPosterPath);
            if (TextUtils.isEmpty(movie.getPosterOriginal()))
                movie.getImages().getPoster().setFull(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovie.SIZE_BIG
                        + mPosterPath);
        }

        // Backdrops fill the fanart slots in the same way, but check the fanart object's own
        // getters and use the backdrop size table.
        if (!TextUtils.isEmpty(mBackdropPath)) {

            if (TextUtils.isEmpty(movie.getImages().getFanart().getThumb())) {
                movie.getImages().getFanart().setThumb(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovieBackdrop.SIZE_SMALL
                        + mBackdropPath);
            }

            if (TextUtils.isEmpty(movie.getImages().getFanart().getMedium())) {
                movie.getImages().getFanart().setMedium(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovieBackdrop.SIZE_MEDIUM
                        + mBackdropPath);
            }

            if (TextUtils.isEmpty(movie.getImages().getFanart().getFull()))
                movie.getImages().getFanart().setFull(
                        TmdbApi.HOST_IMAGES
                        + ImageSizeMovieBackdrop.SIZE_BIG
                        + mBackdropPath);

        }
        return movie;
    }

    /**
     * Size segments for backdrop URLs; SIZE_BIG uses the "original" segment rather than a width.
     */
    private static class ImageSizeMovieBackdrop {

        public static String SIZE_BIG = "original";
        public static String SIZE_MEDIUM = "w1280";
        public static String SIZE_SMALL = "w780";
    }

    /**
     * Size segments for poster URLs; the largest poster width, w780, equals the smallest backdrop
     * width.
     */
    private static class ImageSizeMovie {

        public static String SIZE_BIG = "w780";
        public static String SIZE_MEDIUM = "w500";
        public static String SIZE_SMALL = "w185";

    }
}
