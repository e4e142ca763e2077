/*
 * Groups a title's artwork as six Realm objects (fanart, poster, logo, clearart, banner and
 * thumb), each read by Gson from the key of the same name. Realm identifies this object and each
 * artwork child by the owning TraktItem's primary key. updatePrimaryKey copies that key down to
 * them after parsing.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Images extends RealmObject {

    @SerializedName("fanart")
    @Expose
    private Fanart fanart;
    @SerializedName("poster")
    @Expose
    private Poster poster;
    @SerializedName("logo")
    @Expose
    private Logo logo;
    @SerializedName("clearart")
    @Expose
    private Clearart clearart;
    @SerializedName("banner")
    @Expose
    private Banner banner;
    @SerializedName("thumb")
    @Expose
    private Thumb thumb;
    /**
     * This key is not in the JSON and is assigned only by updatePrimaryKey, so it stays null until
     * that call.
     */
    @PrimaryKey
    private String id;

    public Banner getBanner() {
        return banner;
    }

    public Clearart getClearart() {
        return clearart;
    }

    public Fanart getFanart() {
        return fanart;
    }

    public Logo getLogo() {
        return logo;
    }

    public Poster getPoster() {
        return poster;
    }

    public String getPrimaryKey() {
        return id;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setClearart(Clearart clearart) {
        this.clearart = clearart;
    }

    public void setFanart(Fanart fanart) {
        this.fanart = fanart;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public void setPoster(Poster poster) {
        this.poster = poster;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    /**
     * This gives the object and each non-null child the parent's key. A null child is skipped
     * rather than created, so artwork left null by a setter or by the six-argument constructor
     * stays null.
     */
    public void updatePrimaryKey(TraktItem parent) {
        this.id = parent.getPrimaryKey();
        if (fanart != null) this.fanart.updatePrimaryKey(parent);
        if (poster != null) this.poster.updatePrimaryKey(parent);
        if (logo != null) this.logo.updatePrimaryKey(parent);
        if (clearart != null) this.clearart.updatePrimaryKey(parent);
        if (banner != null) this.banner.updatePrimaryKey(parent);
        if (thumb != null) this.thumb.updatePrimaryKey(parent);
    }

    /**
     * The empty objects built first are replaced at once, so each field ends up holding the
     * argument passed, null included.
     */
    public Images(Fanart fanart, Poster poster, Logo logo, Clearart clearart, Banner banner, Thumb thumb) {
        this.fanart = new Fanart();
        this.poster = new Poster();
        this.logo = new Logo();
        this.clearart = new Clearart();
        this.banner = new Banner();
        this.thumb = new Thumb();
        this.fanart = fanart;
        this.poster = poster;
        this.logo = logo;
        this.clearart = clearart;
        this.banner = banner;
        this.thumb = thumb;
    }

    /**
     * Realm and Gson use this constructor, so every artwork field starts as an empty object. A
     * field whose key is missing from the JSON keeps that empty object rather than null.
     */
    public Images() {
        this.fanart = new Fanart();
        this.poster = new Poster();
        this.logo = new Logo();
        this.clearart = new Clearart();
        this.banner = new Banner();
        this.thumb = new Thumb();
    }
}
