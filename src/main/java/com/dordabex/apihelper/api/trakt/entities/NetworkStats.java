/*
 * Plain Gson model of three social counts (friends, following and followers), each an int read
 * from the key of the same name. An absent key leaves its field at 0, and the setters assign
 * values without any checks.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NetworkStats {
    @SerializedName("friends")
    @Expose
    private int friends;
    @SerializedName("following")
    @Expose
    private int following;
    @SerializedName("followers")
    @Expose
    private int followers;

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public int getFriends() {
        return friends;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }
}
