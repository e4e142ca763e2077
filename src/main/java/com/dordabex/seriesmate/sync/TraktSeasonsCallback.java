/*
 * Handles Trakt's season list inside seasonsInfoStep for shows without a TMDB id. A usable list
 * goes to saveSeasons, and a failed or null answer marks the sync INCOMPLETE. There is no
 * follow-up count check or second source here: TraktSeasonsNextStep advances to the next show
 * after 500 ms in every case.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.utils.ThreadUtils;

import java.util.List;

import retrofit2.Response;

class TraktSeasonsCallback implements TraktApi.ApiResultCallback<List<Season>> {

    final TraktUpdaterManager manager;
    final SeasonRecord record;
    final boolean full, lastSeasonOnly;
    final List<SeasonRecord> records;
    final int index;

    TraktSeasonsCallback(TraktUpdaterManager manager, SeasonRecord record,
            boolean full, boolean lastSeasonOnly, List<SeasonRecord> records, int index) {
        this.manager = manager;
        this.record = record;
        this.full = full;
        this.lastSeasonOnly = lastSeasonOnly;
        this.records = records;
        this.index = index;
    }

    @Override
    public void onResult(Response response, boolean success, List<Season> data) {
        // save season information
        if (success && data != null) {
            // An empty list still counts as success and reaches saveSeasons.
            manager.saveSeasons(record, data);
        } else {
            // error, mark sync as incomplete
            manager.syncState = TraktUpdaterManager.LocalSyncState.INCOMPLETE;
        }
        ThreadUtils.runOnTimer(new TraktSeasonsNextStep(
                TraktSeasonsCallback.this
        ), 500);
    }
}
