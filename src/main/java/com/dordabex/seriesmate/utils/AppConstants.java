package com.dordabex.seriesmate.utils;

/**
 * Constants of the screens and the sync.
 */
public class AppConstants {

    /** "Not given": a plain start without a result, and the missing value of an int extra */
    public static final int noRequestCode = -1;
    /** true: a season's episodes come from Trakt first and TMDb fills in; false: TMDb first */
    public static final boolean enabled = true;
    /** Delay in ms before a list's first load, so the opening animation runs undisturbed */
    public static final int animationDuration = 300;
    /** RecyclerView view type of the header row; differs from every Values.ITEM ordinal and Values.INVALID_ID */
    public static final int pageLimit = 100;
}
