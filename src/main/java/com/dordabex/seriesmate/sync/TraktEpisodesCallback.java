/*
 * Handles Trakt's episode list for one season during episodesInfoStep when Trakt is the primary
 * source. A non-empty list is saved through saveEpisodes; an empty or failed answer saves nothing
 * and is not marked INCOMPLETE here. If the season still lacks episodes, TMDB is asked and
 * TmdbSeasonFetchCallback continues the pass; otherwise TraktEpisodesNextStep advances after 500
 * ms.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.model.ProgressRecord;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

class TraktEpisodesCallback implements TraktApi.ApiResultCallback<List<Episode>> {

    final TraktUpdaterManager manager;
    final ProgressRecord record;
    final boolean full;
    final List<ProgressRecord> records;
    final int index;

    TraktEpisodesCallback(TraktUpdaterManager manager, ProgressRecord record,
            boolean full, List<ProgressRecord> records, int index) {
        this.manager = manager;
        this.record = record;
        this.full = full;
        this.records = records;
        this.index = index;
    }

    @Override
    public void onResult(Response response, boolean success, List<Episode> data) {
        // save episodes to database
        if (success && data != null && !data.isEmpty()) {
            manager.saveEpisodes(record, data);
        }

        // check if the season still misses episodes
        Realm realm = Realm.getDefaultInstance();
        // The check sees what saveEpisodes just committed synchronously, as well as episodes
        // stored by earlier syncs.
        boolean enoughEpisodes = DatabaseManager.getInstance().hasEnoughEpisodes(realm, record);
        realm.close();
        if (!enoughEpisodes) {
            // still missing episodes, fetch them from TMDB
            Logger.d(TraktUpdaterManager.class
                            .getSimpleName(),
                    "updateShowsEpisodesInfo with TMDB - loading episodes for: " +
                            record.url + " season number: " + record.progress);

            // record.startTime carries the show's TMDB id, copied from firstId in
            // buildEpisodeSyncList, and is sent as a string together with the season number.
            TmdbApi.getInstance().getSeason(String.valueOf(record.startTime), record.progress,
                    new TmdbSeasonFetchCallback(
                            TraktEpisodesCallback.this));
        } else {
            // proceed
            ThreadUtils.runOnTimer(new TraktEpisodesNextStep(
                    TraktEpisodesCallback.this
            ), 500);
        }
    }
}
