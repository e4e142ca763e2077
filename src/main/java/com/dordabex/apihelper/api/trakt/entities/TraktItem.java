/*
 * Declares the shared contract for Show, Movie, Season and Episode, which UserTraktItem.getItem
 * returns through this type. It covers identity (ids and a primary key), descriptive data (titles,
 * year, rating and votes), per-user timestamps and per-user list flags.
 */
package com.dordabex.apihelper.api.trakt.entities;

import org.joda.time.DateTime;

public interface TraktItem {

    DateTime getCollectedAt();

    Ids getIds();

    Images getImages();

    int getItemNumber();

    DateTime getLastWatchedAt();

    DateTime getListedAt();

    String getOriginalTitle();

    /**
     * Thumb.updatePrimaryKey copies this value into its own id, tying the image to its item.
     */
    String getPrimaryKey();

    DateTime getRatedAt();

    double getRating();

    String getTitle();

    int getUserRating();

    int getVotes();

    int getYear();

    boolean isHidden();

    boolean isInCollection();

    boolean isInFavorites();

    boolean isInWatchedlist();

    boolean isInWatchlist();

    /**
     * UserTraktItem.getItem calls these date setters to copy timestamps from a user history or
     * list record onto the nested item.
     */
    void setCollectedAt(DateTime collectedAt);

    void setIds(Ids ids);

    void setImages(Images image);

    void setInCollection(boolean isInCollection);

    void setInFavorites(boolean isInFavorites);

    void setInWatchedlist(boolean isInWatchedlist);

    void setInWatchlist(boolean isInWatchlist);

    void setIsHidden(boolean isHidden);

    void setItemNumber(int itemNumber);

    void setLastWatchedAt(DateTime lastWatchedAt);

    void setListedAt(DateTime listedAt);

    void setOriginalTitle(String originalTitle);

    void setRatedAt(DateTime ratedAt);

    void setRating(double rating);

    void setTitle(String title);

    void setUserRating(int userRating);

    void setVotes(int votes);

    void setYear(int year);

    void updateDates();

    void updatePrimaryKey();
}
