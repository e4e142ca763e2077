package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.seriesmate.utils.ThreadUtils;

import java.util.List;

import retrofit2.Response;

/**
 * Trakt fallback for shows whose TMDB data still left seasons missing. A failure here marks the
 * sync INCOMPLETE.
 */
class TraktSeasonsFetchCallback implements TraktApi.ApiResultCallback<List<Season>> {

    final TmdbShowSeasonsCallback showCallback;

    TraktSeasonsFetchCallback(TmdbShowSeasonsCallback callback) {
        this.showCallback = callback;
    }

    @Override
    public void onResult(Response response, boolean success, List<Season> data) {
        // save fetched seasons
        if (success && data != null) {
            showCallback.manager.saveSeasons(showCallback.record, data);
        } else {
            // error, mark sync as incomplete
            showCallback.manager.syncState = TraktUpdaterManager.LocalSyncState.INCOMPLETE;
        }
        // and continue with the next show
        ThreadUtils.runOnTimer(new SeasonsStepDelayed(
                TraktSeasonsFetchCallback.this
        ), 500);
    }
}
