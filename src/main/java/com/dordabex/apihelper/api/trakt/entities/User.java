/*
 * Holds a user's profile as read from JSON: name, username, privacy and VIP flags, location, about
 * text, gender, age, avatar images and join time. Each field maps to one JSON key and has a plain
 * getter and setter.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Named with a leading underscore because private is a Java keyword, and SerializedName maps
     * it back to the JSON key "private".
     */
    @SerializedName("private")
    @Expose
    private boolean _private;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("vip")
    @Expose
    private boolean vip;
    /**
     * Mapped from the JSON key "vip_ep", separate from the plain vip flag.
     */
    @SerializedName("vip_ep")
    @Expose
    private boolean vipEp;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Primitive int, so an absent age reads as 0.
     */
    @SerializedName("age")
    @Expose
    private int age;
    /**
     * Starts as an empty AvatarImages, so a User built with new returns a non-null object from
     * getImages until setImages replaces it.
     */
    @SerializedName("images")
    @Expose
    private AvatarImages images = new AvatarImages();
    /**
     * Kept as the raw JSON string; nothing here parses it into a date.
     */
    @SerializedName("joined_at")
    @Expose
    private String joinedAt;

    public String getAbout() {
        return about;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public AvatarImages getImages() {
        return images;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Reads the _private field, named for the JSON "private" key.
     */
    public boolean isPrivate() {
        return _private;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isVipEp() {
        return vipEp;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImages(AvatarImages images) {
        this.images = images;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivate(boolean _private) {
        this._private = _private;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setVipEp(boolean vipEp) {
        this.vipEp = vipEp;
    }

}
