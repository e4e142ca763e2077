package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's images: {"avatar": {"full": url}}. avatar starts non-null, like User.images.
 */
public class AvatarImages {

    @SerializedName("avatar")
    @Expose
    private Avatar avatar = new Avatar();

    public Avatar getAvatar() {
        return avatar;
    }

    public static class Avatar {
        @SerializedName("full")
        @Expose
        private String full;

        public String getFull() {
            return full;
        }
    }
}
