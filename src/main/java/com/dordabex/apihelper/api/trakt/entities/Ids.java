/*
 * Holds one title's ids across trakt, slug, IMDb, TMDB, TVDB and TVRage, filled by Gson from the
 * matching JSON keys and storable in Realm as a RealmObject. equals compares only the numeric
 * trakt, tmdb and tvdb ids.
 */
package com.dordabex.apihelper.api.trakt.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Ids extends RealmObject {
    /**
     * Realm requires a public no-argument constructor; every numeric id starts at 0 and both
     * strings start as null.
     */
    public Ids() {
    }

    // Two Ids are equal when any of their known trakt, tmdb or tvdb ids match.
    @Override
    public boolean equals(Object obj) {
        // Only a positive id on this side can match, so 0, the value an id absent from the JSON
        // keeps, never matches. For example, tmdb 550 on both sides makes them equal even when
        // their trakt ids differ. slug, imdb and tvrage are ignored, and an Ids with no positive
        // trakt, tmdb or tvdb id equals nothing.
        return obj instanceof Ids && ((this.getTrakt() > 0 && ((Ids) obj).getTrakt() == this.getTrakt()) ||
                (this.getTmdb() > 0 && ((Ids) obj).getTmdb() == this.getTmdb()) ||
                (this.getTvdb() > 0 && ((Ids) obj).getTvdb() == this.getTvdb()));
    }

    @SerializedName("trakt")
    @Expose
    private int trakt;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("imdb")
    @Expose
    private String imdb;
    @SerializedName("tmdb")
    @Expose
    private long tmdb;
    @SerializedName("tvdb")
    @Expose
    private long tvdb;
    @SerializedName("tvrage")
    @Expose
    private long tvrage;

    public String getImdb() {
        return imdb;
    }

    public String getSlug() {
        return slug;
    }

    public long getTmdb() {
        return tmdb;
    }

    public int getTrakt() {
        return trakt;
    }

    public long getTvdb() {
        return tvdb;
    }

    public long getTvrage() {
        return tvrage;
    }

    // IMDb ids are stored with their "tt" prefix.
    public void setImdb(String imdb) {
        // For example, "1234" becomes "tt1234", "tt0133093" is kept as is, and null or "" is
        // stored unchanged.
        this.imdb = !TextUtils.isEmpty(imdb) && !imdb.startsWith("tt") ? "tt" + imdb : imdb;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTmdb(long tmdb) {
        this.tmdb = tmdb;
    }

    public void setTrakt(int trakt) {
        this.trakt = trakt;
    }

    public void setTvdb(long tvdb) {
        this.tvdb = tvdb;
    }

    public void setTvrage(long tvrage) {
        this.tvrage = tvrage;
    }

    /**
     * The int tmdb is widened into the long field, tvdb and tvrage stay 0, and imdb is stored
     * exactly as passed.
     */
    public Ids(int trakt, String slug, String imdb, int tmdb) {
        this.trakt = trakt;
        this.slug = slug;
        this.imdb = imdb;
        this.tmdb = tmdb;
    }
}
