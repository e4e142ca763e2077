/*
 * Receives the rating dialog's outcome: a confirmed save, or a cancel press.
 */
package com.dordabex.seriesmate.rating;

public interface RatingListener {

    void onRatingSaved();

    void onRatingCancelled();
}
