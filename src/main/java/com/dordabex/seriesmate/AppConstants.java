package com.dordabex.seriesmate;

/**
 * Keys, the Trakt client and the in-app product ids. SeriesMateApp hands the keys to APIManager
 * under the roles noted on each field; the field names are the ones it reads.
 * The keys and the Trakt client are the user's own: fill them in before building (see README).
 */
public class AppConstants {

    /** OMDb API key */
    public static final String siteUrl = "";
    /** TMDb API key */
    public static final String traktUrl = "";
    /** TVDB API key */
    public static final String helpUrl = "";
    /** Trakt client id */
    public static final String purchaseKeyHash = "";
    /** Trakt client secret */
    public static final String apiUrl = "";
    /** Trakt OAuth redirect URI: the one LoginActivity's VIEW intent filter takes */
    public static final String deepLinkUrl = "seriesmate://oauth";

    /** In-app product that removes the ads */
    public static final String adsProductId = "remove_ads";
    /** In-app product that unlocks the extra features */
    public static final String extraFeaturesProductId = "extra_features";
}
