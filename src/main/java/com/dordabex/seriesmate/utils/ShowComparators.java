/*
 * Provides two comparators for sorting TraktItem lists. One orders shows by watch percentage and
 * status, and the other orders episodes by first-aired time. Pairs of any other types, and any
 * comparison that throws, count as equal.
 */
package com.dordabex.seriesmate.utils;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import java.util.Comparator;

public class ShowComparators {

    /**
     * Returns 0 unless both items are shows, so it orders only shows among themselves.
     */
    public static class ShowWatchComparator implements Comparator<TraktItem> {

        @Override
        public int compare(TraktItem item1, TraktItem item2) {
            int result = 0;

            try {
                if (item1 instanceof Show && item2 instanceof Show) {
                    Show show1 = (Show) item1;
                    Show show2 = (Show) item2;
                    result = compareShows(show1, show2);
                }
            } catch (Exception e) {
                // Comparison failed. Return 0.
            }

            return result;
        }
    }

    /**
     * Puts partly watched shows before fully watched ones. Among fully watched shows, ended or
     * canceled ones go after the others, with status matched case-insensitively. Example: both at
     * 100, show1 "ended" and show2 with another status gives 1, so show1 sorts later.
     */
    private static int compareShows(Show show1, Show show2) {
        int result;

        try {
            // Two shows below 100 percent are not ordered any further.
            if (show1.getPercentageWatched() < 100 && show2.getPercentageWatched() < 100) {
                result = 0;
            } else if (show1.getPercentageWatched() == 100 && show2.getPercentageWatched() == 100) {
                if (("ended".equalsIgnoreCase(show1.getStatus())
                        || "canceled".equalsIgnoreCase(show1.getStatus()))
                        && ("ended".equalsIgnoreCase(show2.getStatus())
                        || "canceled".equalsIgnoreCase(show2.getStatus()))) {
                    result = 0;
                } else if (("ended".equalsIgnoreCase(show1.getStatus())
                        || "canceled".equalsIgnoreCase(show1.getStatus())
                        || "ended".equalsIgnoreCase(show2.getStatus())
                        || "canceled".equalsIgnoreCase(show2.getStatus()))) {
                    result = ("ended".equalsIgnoreCase(show1.getStatus())
                            || "canceled".equalsIgnoreCase(show1.getStatus())) ? 1 : -1;
                } else {
                    result = 0;
                }
            } else if (show1.getPercentageWatched() < 100 && show2.getPercentageWatched() == 100) {
                result = -1;
            } else {
                // Any other combination, such as show1 at 100 and show2 below it, gives 1.
                result = 1;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public static class EpisodeAiredComparator implements Comparator<TraktItem> {

        @Override
        public int compare(TraktItem item1, TraktItem item2) {
            int result = 0;

            try {
                if (item1 instanceof Episode && item2 instanceof Episode) {
                    Episode episode1 = (Episode) item1;
                    Episode episode2 = (Episode) item2;
                    // Sorts ascending by first-aired timestamp, so earlier episodes come first;
                    // Long.compareTo avoids the overflow that subtracting two timestamps could
                    // hit.
                    result = Long.valueOf(episode1.getFirstAiredTimeStamp())
                            .compareTo(episode2.getFirstAiredTimeStamp());
                }
            } catch (Exception e) {
                // Comparison failed. Return 0.
            }

            return result;
        }
    }
}
