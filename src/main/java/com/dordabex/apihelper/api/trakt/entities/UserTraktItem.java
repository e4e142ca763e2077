/*
 * Wraps one entry of a user's history, collection, ratings or lists, where the JSON holds a type
 * string, timestamps and one or more of a movie, show, season or episode. getItem picks the
 * relevant nested object, copies the wrapper's timestamps onto it and returns it as a TraktItem.
 * For seasons and episodes it also copies the parent show's ids and title onto the child. The
 * nested objects are changed in place and the same instances are returned.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class UserTraktItem {

    /**
     * Kept as a String, unlike the numeric rating.
     */
    @SerializedName("plays")
    @Expose
    private String plays;
    @SerializedName("last_watched_at")
    @Expose
    private DateTime lastWatchedAt;
    @SerializedName("last_collected_at")
    @Expose
    private DateTime lastCollectedAt;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("rated_at")
    @Expose
    private DateTime ratedAt;
    /**
     * Primitive int, so it is 0 when the JSON has no rating.
     */
    @SerializedName("rating")
    @Expose
    private int rating;
    @SerializedName("movie")
    @Expose
    private Movie movie;
    @SerializedName("show")
    @Expose
    private Show show;
    @SerializedName("season")
    @Expose
    private Season season;
    @SerializedName("episode")
    @Expose
    private Episode episode;
    @SerializedName("collected_at")
    @Expose
    private DateTime collectedAt;
    @SerializedName("listed_at")
    @Expose
    private DateTime listedAt;

    public TraktItem getItem() {
        // Infers a missing type from which objects are present, checking the most specific first:
        // a record with show and episode becomes "episode", one with show and season becomes
        // "season", a show alone becomes "show", a movie alone becomes "movie". With none present
        // it returns null. The inferred value is written into type, so later getType calls return
        // it.
        if (type == null) {
            if (episode != null && show != null) {
                type = "episode";
            } else if (season != null && show != null) {
                type = "season";
            } else if (show != null) {
                type = "show";
            } else if (movie != null) {
                type = "movie";
            } else {
                return null;
            }
        }
        // Any type string other than these four, or a known type whose needed objects are null,
        // falls through to return null.
        switch (type) {
            case "show":
                if (show != null) {
                    // Each timestamp is copied only when non-null, so a date already set on the
                    // nested object is kept when the wrapper lacks it.
                    if (lastWatchedAt != null) {
                        show.setLastWatchedAt(lastWatchedAt);
                    }
                    // Shows, seasons and episodes take their collected date from
                    // last_collected_at.
                    if (lastCollectedAt != null) {
                        show.setCollectedAt(lastCollectedAt);
                    }
                    if (listedAt != null) {
                        show.setListedAt(listedAt);
                    }
                    if (ratedAt != null) {
                        show.setRatedAt(ratedAt);
                    }
                    return show;
                }
                break;

            case "movie":
                if (movie != null) {
                    if (lastWatchedAt != null) {
                        movie.setLastWatchedAt(lastWatchedAt);
                    }
                    // Movies take their collected date from collected_at, not last_collected_at.
                    if (collectedAt != null) {
                        movie.setCollectedAt(collectedAt);
                    }
                    if (listedAt != null) {
                        movie.setListedAt(listedAt);
                    }
                    if (ratedAt != null) {
                        movie.setRatedAt(ratedAt);
                    }
                    return movie;
                }
                break;

            case "episode":
                if (episode != null && show != null) {
                    // Gives the episode its parent show's Trakt id (as a string), TMDB id, TVDB id
                    // and title. show.getIds() must be non-null here or this throws
                    // NullPointerException.
                    episode.setShowId(String.valueOf(show.getIds().getTrakt()));
                    episode.setShowTmdbId(show.getIds().getTmdb());
                    episode.setShowTvdbId(show.getIds().getTvdb());
                    episode.setShowName(show.getTitle());
                    if (lastWatchedAt != null) {
                        episode.setLastWatchedAt(lastWatchedAt);
                    }
                    if (lastCollectedAt != null) {
                        episode.setCollectedAt(lastCollectedAt);
                    }
                    if (listedAt != null) {
                        episode.setListedAt(listedAt);
                    }
                    if (ratedAt != null) {
                        episode.setRatedAt(ratedAt);
                    }
                    return episode;
                }
                break;

            case "season":
                if (season != null && show != null) {
                    // Same parent-show copy as for episodes, so the season carries the show's ids
                    // and title.
                    season.setShowId(String.valueOf(show.getIds().getTrakt()));
                    season.setShowTmdbId(show.getIds().getTmdb());
                    season.setShowTvdbId(show.getIds().getTvdb());
                    season.setShowName(show.getTitle());
                    if (lastWatchedAt != null) {
                        season.setLastWatchedAt(lastWatchedAt);
                    }
                    if (lastCollectedAt != null) {
                        season.setCollectedAt(lastCollectedAt);
                    }
                    if (listedAt != null) {
                        season.setListedAt(listedAt);
                    }
                    if (ratedAt != null) {
                        season.setRatedAt(ratedAt);
                    }
                    return season;
                }
                break;

        }
        return null;
    }

    /**
     * @return The ratedAt
     */
    public DateTime getRatedAt() {
        return ratedAt;
    }

    /**
     * @return The rating
     */
    public int getRating() {
        return rating;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param ratedAt The rated_at
     */
    public void setRatedAt(DateTime ratedAt) {
        this.ratedAt = ratedAt;
    }

    /**
     * @param rating The rating
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

}
