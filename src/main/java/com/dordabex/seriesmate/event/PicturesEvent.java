/*
 * Event carrying a list of profile pictures, stored by reference as given. BioFragment posts it
 * and PeopleProfileActivity keeps the list for its gallery.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;

import java.util.List;

public class PicturesEvent {

    public List<ProfilePicture> pictures;

    public PicturesEvent(List<ProfilePicture> pictures) {
        this.pictures = pictures;
    }

}
