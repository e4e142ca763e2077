/*
 * Runnable posted 500 ms after the TMDB episodes fallback. Through TmdbSeasonFetchCallback it
 * reaches the originating TraktEpisodesCallback and resumes episodesInfoStep at the next season
 * record with the same full flag.
 */
package com.dordabex.seriesmate.sync;

class TmdbEpisodesStepDelayed implements Runnable {

    final TmdbSeasonFetchCallback fetchCallback;

    TmdbEpisodesStepDelayed(TmdbSeasonFetchCallback callback) {
        this.fetchCallback = callback;
    }

    @Override
    public void run() {
        fetchCallback.episodesCallback.manager
                .episodesInfoStep(
                        fetchCallback.episodesCallback.full,
                        fetchCallback.episodesCallback.records,
                        fetchCallback.episodesCallback.index + 1
                );
    }
}
