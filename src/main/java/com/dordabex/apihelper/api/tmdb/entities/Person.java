/*
 * Holds one person as Gson decodes it. The fields cover profile details (biography, birthday,
 * place of birth), credit details (character, job, department, credit id) and list details
 * (known_for, popularity); keys absent from the JSON leave their fields at null, 0 or false.
 * Headshot URLs are not stored but built on each call from the profile path, and getKnownFors
 * converts the raw known_for movies into generic Movie objects.
 */
package com.dordabex.apihelper.api.tmdb.entities;

import android.text.TextUtils;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.trakt.entities.Movie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Person {

    private static final String FIELD_CREDIT_ID = "credit_id";
    private static final String FIELD_CHARACTER = "character";
    private static final String FIELD_ADULT = "adult";
    private static final String FIELD_POPULARITY = "popularity";
    private static final String FIELD_ID = "id";
    private static final String FIELD_KNOWN_FOR = "known_for";
    private static final String FIELD_PROFILE_PATH = "profile_path";
    private static final String FIELD_DEPARTMENT = "department";
    private static final String FIELD_JOB = "job";
    private static final String FIELD_NAME = "name";

    @SerializedName ("adult")
    private boolean mAdult;

    @SerializedName ("biography")
    private String biography;

    /**
     * Parsed by the DateTime adapter from TmdbHelper when the Gson in use was built from it; an
     * unparseable value leaves null.
     */
    @SerializedName ("birthday")
    private DateTime birthday;

    @SerializedName ("character")
    private String mCharacter;

    @SerializedName ("credit_id")
    private String mCreditId;

    /**
     * Parsed like birthday; null when the JSON has no deathday or its value cannot be parsed.
     */
    @SerializedName ("deathday")
    private DateTime deathday;

    @SerializedName("department")
    private String mDepartment;

    @SerializedName ("gender")
    @Expose
    private int gender;

    @SerializedName ("homepage")
    private String homepage;

    @SerializedName("id")
    private long mId;

    private boolean isCrew;

    @SerializedName("job")
    private String mJob;

    /**
     * Starts empty, so getKnownFors returns an empty list when "known_for" is absent.
     */
    @SerializedName ("known_for")
    private List<TmdbMovie> mKnownFors = new ArrayList();

    @SerializedName (FIELD_NAME)
    private String mName;

    @SerializedName ("place_of_birth")
    private String placeOfBirth;

    private String mImageHeadshotSmall;
    private String mImageHeadshotMedium;
    private String mImageHeadshotBig;

    @SerializedName ("popularity")
    private double mPopularity;

    @SerializedName ("profile_path")
    private String mProfilePath;

    public String getBiography() {
        return biography;
    }

    public DateTime getBirthday() {
        return birthday;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public String getCreditId() {
        return mCreditId;
    }

    public DateTime getDeathday() {
        return deathday;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public int getGender() {
        return gender;
    }

    public String getHomepage() {
        return homepage;
    }

    public long getId() {
        return mId;
    }

    /**
     * Joins the image host, the size segment and mProfilePath with no separator added; a null or
     * empty path gives "" rather than a URL containing "null". For a path "/a.jpg" the result is
     * TmdbApi.HOST_IMAGES + "original" + "/a.jpg".
     */
    public String getImageHeadshotBig() {
        if (TextUtils.isEmpty(mProfilePath)) {
            return "";
        }
        return TmdbApi.HOST_IMAGES + ImageSizePeople.SIZE_BIG + mProfilePath;
    }

    /**
     * Follows the same rule as getImageHeadshotBig, using the medium size segment.
     */
    public String getImageHeadshotMedium() {
        if (TextUtils.isEmpty(mProfilePath)) {
            return "";
        }
        return TmdbApi.HOST_IMAGES + ImageSizePeople.SIZE_MEDIUM + mProfilePath;
    }

    /**
     * Follows the same rule as getImageHeadshotBig, using the small size segment.
     */
    public String getImageHeadshotSmall() {
        if (TextUtils.isEmpty(mProfilePath)) {
            return "";
        }
        return TmdbApi.HOST_IMAGES + ImageSizePeople.SIZE_SMALL + mProfilePath;
    }

    public String getJob() {
        return mJob;
    }

    /**
     * Builds a new list on each call in known_for order, calling updateBadges on every converted
     * movie; a null list set through setKnownFors makes the loop throw NullPointerException.
     */
    public List<Movie> getKnownFors() {

        final List<Movie> list = new ArrayList<>();

        for (TmdbMovie tmdbMovie: mKnownFors) {
            final Movie movie = tmdbMovie.convertToGenericMovie();
            movie.updateBadges();
            list.add(movie);
        }
        return list;
    }

    public String getName() {
        return mName;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public double getPopularity() {
        return mPopularity;
    }

    public String getProfilePath() {
        return mProfilePath;
    }

    public boolean isAdult() {
        return mAdult;
    }

    public boolean isCrew() {
        return isCrew;
    }

    public void setAdult(boolean adult) {
        this.mAdult = adult;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setBirthday(DateTime birthday) {
        this.birthday = birthday;
    }

    public void setCharacter(String character) {
        this.mCharacter = character;
    }

    public void setCreditId(String creditId) {
        this.mCreditId = creditId;
    }

    public void setDeathday(DateTime deathday) {
        this.deathday = deathday;
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setIsCrew(boolean crew) {
        this.isCrew = crew;
    }

    public void setJob(String job) {
        this.mJob = job;
    }

    public void setKnownFors(List<TmdbMovie> knownFors) {
        this.mKnownFors = knownFors;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public void setPopularity(double popularity) {
        this.mPopularity = popularity;
    }

    public void setProfilePath(String profilePath) {
        this.mProfilePath = profilePath;
    }

    /**
     * Size segments that the headshot getters place between the image host and the profile path.
     */
    private static class ImageSizePeople {
        public static String SIZE_BIG = "original";
        public static String SIZE_MEDIUM = "h632";
        public static String SIZE_SMALL = "w185";
    }
}
