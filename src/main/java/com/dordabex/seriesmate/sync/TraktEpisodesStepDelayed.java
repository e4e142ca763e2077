/*
 * Runnable posted 500 ms after the Trakt episodes fallback. Through TraktEpisodesFetchCallback it
 * reaches the originating TmdbSeasonEpisodesCallback and resumes episodesInfoStep at its next
 * season record with the same full flag.
 */
package com.dordabex.seriesmate.sync;

class TraktEpisodesStepDelayed implements Runnable {

    final TraktEpisodesFetchCallback fetchCallback;

    TraktEpisodesStepDelayed(TraktEpisodesFetchCallback callback) {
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
