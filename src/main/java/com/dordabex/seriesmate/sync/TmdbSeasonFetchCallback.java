/*
 * TMDB fallback that TraktEpisodesCallback uses when a season still lacks episodes after the Trakt
 * call. A usable season is merged via saveTmdbSeason, and any other answer marks the sync
 * INCOMPLETE. In both cases TmdbEpisodesStepDelayed moves to the next season after 500 ms without
 * counting episodes again.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.seriesmate.utils.ThreadUtils;

import retrofit2.Response;

class TmdbSeasonFetchCallback implements TmdbApi.ApiResultCallback<TmdbSeason> {

    final TraktEpisodesCallback episodesCallback;

    TmdbSeasonFetchCallback(TraktEpisodesCallback callback) {
        this.episodesCallback = callback;
    }

    @Override
    public void onResult(Response response, boolean success, TmdbSeason data) {
        // save season
        if (success && data != null) {
            episodesCallback.manager.saveTmdbSeason(episodesCallback.record, data);
        } else {
            // error
            episodesCallback.manager.syncState = TraktUpdaterManager.LocalSyncState.INCOMPLETE;
        }

        // wait a moment and proceed
        ThreadUtils.runOnTimer(new TmdbEpisodesStepDelayed(
                TmdbSeasonFetchCallback.this
        ), 500);
    }
}
