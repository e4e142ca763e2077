/*
 * Handles TMDB's show answer inside seasonsInfoStep for shows that have a TMDB id. A usable answer
 * is stored through saveTmdbShow, then hasEnoughSeasons checks the seasons now held locally. If
 * seasons are still missing, Trakt is asked for them, and TraktSeasonsFetchCallback saves them and
 * advances the pass; otherwise TmdbShowSeasonsNextStep advances it after 500 ms. A failed TMDB
 * call leaves the sync state as it is.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbShow;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

class TmdbShowSeasonsCallback implements TmdbApi.ApiResultCallback<TmdbShow> {

    final TraktUpdaterManager manager;
    final SeasonRecord record;
    /**
     * lastSeasonOnly is not used here; it is carried so the next step and buildEpisodeSyncList
     * receive the same value.
     */
    final boolean full, lastSeasonOnly;
    final List<SeasonRecord> records;
    final int index;

    TmdbShowSeasonsCallback(TraktUpdaterManager manager, SeasonRecord record,
            boolean full, boolean lastSeasonOnly, List<SeasonRecord> records, int index) {
        this.manager = manager;
        this.record = record;
        this.full = full;
        this.lastSeasonOnly = lastSeasonOnly;
        this.records = records;
        this.index = index;
    }

    @Override
    public void onResult(Response response, boolean success, TmdbShow data) {
        if (success && data != null) {
            manager.saveTmdbShow(record, data);
        }

        // check if we need to fetch seasons from trakt for some reason
        Realm realm = Realm.getDefaultInstance();
        boolean enoughSeasons;
        try {
            // finally closes the Realm even if the check throws; only the boolean is used
            // afterwards.
            enoughSeasons = DatabaseManager.getInstance().hasEnoughSeasons(realm, record);
        } finally {
            realm.close();
        }
        if (!enoughSeasons) {
            // still missing seasons, force fetch from trakt
            Logger.d(TraktUpdaterManager.class
                            .getSimpleName(),
                    "updateShowsSeasonsInfo - loading item: " + record.notes +
                            " from Trakt");

            TraktApi.getInstance().getSeasons(record.name, true, false,
                    new TraktSeasonsFetchCallback(
                            TmdbShowSeasonsCallback.this));
        } else {
            ThreadUtils.runOnTimer(new TmdbShowSeasonsNextStep(
                    TmdbShowSeasonsCallback.this
            ), 500);
        }
    }
}
