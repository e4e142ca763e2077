package com.dordabex.apihelper.api;

public class Values {

    /**
     * Marks an unset item or view-type number. It differs from every ITEM ordinal.
     */
    public static final int INVALID_ID = -1;

    public enum ITEM { MOVIE, SHOW, SEASON, EPISODE, ALL }

    public enum DATASOURCE { WATCHEDLIST, WATCHLIST, COLLECTION, RATED }

    public enum PROGRESS { WATCHED, COLLECTED }

    public enum HIDDEN_SECTION { CALENDAR, PROGRESS_COLLECTED, PROGRESS_WATCHED, RECOMMENDATIONS }

    public enum COMMENTS_SORT { NEWEST, LIKES }
}
