/*
 * Handles TMDB's answer for one season during episodesInfoStep when TMDB is the primary source. A
 * usable season is merged through saveTmdbSeason, and the stored episodes are then checked with
 * hasEnoughEpisodes. If they still fall short, the same season is requested from Trakt and
 * TraktEpisodesFetchCallback carries the pass on; otherwise TmdbSeasonEpisodesNextStep advances it
 * after 500 ms. A failed TMDB call is not itself marked INCOMPLETE here; only the Trakt fallback's
 * failure is.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.model.ProgressRecord;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

class TmdbSeasonEpisodesCallback implements TmdbApi.ApiResultCallback<TmdbSeason> {

    final TraktUpdaterManager manager;
    final ProgressRecord record;
    final boolean full;
    final List<ProgressRecord> records;
    final int index;

    TmdbSeasonEpisodesCallback(TraktUpdaterManager manager, ProgressRecord record,
            boolean full, List<ProgressRecord> records, int index) {
        this.manager = manager;
        this.record = record;
        this.full = full;
        this.records = records;
        this.index = index;
    }

    @Override
    public void onResult(Response response, boolean success, TmdbSeason data) {
        // save got data
        if (success && data != null) {
            manager.saveTmdbSeason(record, data);
        }

        // check if we need to fetch season from trakt for some reason
        Realm realm = Realm.getDefaultInstance();
        boolean hasEnough;
        // The check runs after the save, so it also counts episodes written just now; finally
        // releases the Realm even if the check throws.
        try {
            hasEnough = DatabaseManager.getInstance().hasEnoughEpisodes(realm, record);
        } finally {
            realm.close();
        }
        if (!hasEnough) {
            // still missing episodes, force update from trakt
            Logger.d(TraktUpdaterManager.class
                            .getSimpleName(),
                    "updateShowsEpisodesInfo with TRAKT - loading episodes for: " +
                            record.url + " season number: " + record.progress);

            // record.title holds the show key and record.progress the season number, as set in
            // buildEpisodeSyncList.
            TraktApi.getInstance().getSeason(record.title, record.progress, "", true,
                    new TraktEpisodesFetchCallback(
                            TmdbSeasonEpisodesCallback.this));
        } else {
            // proceed
            ThreadUtils.runOnTimer(new TmdbSeasonEpisodesNextStep(
                    TmdbSeasonEpisodesCallback.this
            ), 500);
        }
    }
}
