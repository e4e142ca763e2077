/*
 * Trakt fallback that TmdbSeasonEpisodesCallback uses when a season still lacks episodes after the
 * TMDB call. A non-empty list is saved via saveEpisodes; an empty list counts as a failure and
 * marks the sync INCOMPLETE. Either way TraktEpisodesStepDelayed advances to the next season after
 * 500 ms without a second count check.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.seriesmate.utils.ThreadUtils;

import java.util.List;

import retrofit2.Response;

class TraktEpisodesFetchCallback implements TraktApi.ApiResultCallback<List<Episode>> {

    final TmdbSeasonEpisodesCallback episodesCallback;

    TraktEpisodesFetchCallback(TmdbSeasonEpisodesCallback callback) {
        this.episodesCallback = callback;
    }

    @Override
    public void onResult(Response response, boolean success, List<Episode> data) {
        // save episodes
        if (success && data != null && !data.isEmpty()) {
            episodesCallback.manager.saveEpisodes(episodesCallback.record, data);
        } else {
            // error
            episodesCallback.manager.syncState = TraktUpdaterManager.LocalSyncState.INCOMPLETE;
        }

        // wait a moment and proceed
        ThreadUtils.runOnTimer(new TraktEpisodesStepDelayed(
                TraktEpisodesFetchCallback.this
        ), 500);
    }
}
