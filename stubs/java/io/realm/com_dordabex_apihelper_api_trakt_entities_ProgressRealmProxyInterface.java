// Stand-in for Realm Java: the interface that Realm's annotation processor generates for Progress,
// declaring the realmGet$/realmSet$ accessors of its stored fields.
package io.realm;

import com.dordabex.apihelper.api.trakt.entities.NextEpisode;

public interface com_dordabex_apihelper_api_trakt_entities_ProgressRealmProxyInterface {
    int realmGet$aired();
    void realmSet$aired(int aired);
    int realmGet$completed();
    void realmSet$completed(int completed);
    RealmList realmGet$hiddenSeasons();
    void realmSet$hiddenSeasons(RealmList hiddenSeasons);
    long realmGet$lastWatchedAtTimestamp();
    void realmSet$lastWatchedAtTimestamp(long lastWatchedAtTimestamp);
    NextEpisode realmGet$nextEpisode();
    void realmSet$nextEpisode(NextEpisode nextEpisode);
    String realmGet$primaryKey();
    void realmSet$primaryKey(String primaryKey);
    RealmList realmGet$seasons();
    void realmSet$seasons(RealmList seasons);
}
