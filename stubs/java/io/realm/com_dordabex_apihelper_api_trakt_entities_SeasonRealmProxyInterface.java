// Stand-in for Realm Java: the interface that Realm's annotation processor generates for Season,
// declaring the realmGet$/realmSet$ accessors of its stored fields.
package io.realm;

import com.dordabex.apihelper.api.trakt.entities.Ids;

public interface com_dordabex_apihelper_api_trakt_entities_SeasonRealmProxyInterface {
    int realmGet$airedEpisodes();
    void realmSet$airedEpisodes(int value);
    int realmGet$collected();
    void realmSet$collected(int value);
    long realmGet$collectedAtTimestamp();
    void realmSet$collectedAtTimestamp(long value);
    int realmGet$completed();
    void realmSet$completed(int value);
    int realmGet$endYear();
    void realmSet$endYear(int value);
    int realmGet$episodeCount();
    void realmSet$episodeCount(int value);
    long realmGet$firstAired();
    void realmSet$firstAired(long value);
    String realmGet$id();
    void realmSet$id(String value);
    Ids realmGet$ids();
    void realmSet$ids(Ids value);
    boolean realmGet$isHidden();
    void realmSet$isHidden(boolean value);
    boolean realmGet$isInCollection();
    void realmSet$isInCollection(boolean value);
    boolean realmGet$isInFavorites();
    void realmSet$isInFavorites(boolean value);
    boolean realmGet$isInWatchedlist();
    void realmSet$isInWatchedlist(boolean value);
    boolean realmGet$isInWatchlist();
    void realmSet$isInWatchlist(boolean value);
    long realmGet$lastWatchedAtTimestamp();
    void realmSet$lastWatchedAtTimestamp(long value);
    long realmGet$listedAtTimestamp();
    void realmSet$listedAtTimestamp(long value);
    int realmGet$mUserRating();
    void realmSet$mUserRating(int value);
    int realmGet$number();
    void realmSet$number(int value);
    String realmGet$originalTitle();
    void realmSet$originalTitle(String value);
    String realmGet$overview();
    void realmSet$overview(String value);
    long realmGet$ratedAtTimestamp();
    void realmSet$ratedAtTimestamp(long value);
    double realmGet$rating();
    void realmSet$rating(double value);
    String realmGet$showId();
    void realmSet$showId(String value);
    String realmGet$showName();
    void realmSet$showName(String value);
    long realmGet$showTmdbId();
    void realmSet$showTmdbId(long value);
    long realmGet$showTvdbId();
    void realmSet$showTvdbId(long value);
    String realmGet$title();
    void realmSet$title(String value);
    int realmGet$votes();
    void realmSet$votes(int value);
    int realmGet$year();
    void realmSet$year(int value);
}
