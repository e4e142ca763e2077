/*
 * Runnable posted 500 ms after a TMDB-fetched season had enough episodes; it resumes
 * episodesInfoStep at index + 1 with the callback's full flag and record list.
 */
package com.dordabex.seriesmate.sync;

class TmdbSeasonEpisodesNextStep implements Runnable {

    final TmdbSeasonEpisodesCallback episodesCallback;

    TmdbSeasonEpisodesNextStep(TmdbSeasonEpisodesCallback callback) {
        this.episodesCallback = callback;
    }

    @Override
    public void run() {
        episodesCallback.manager.episodesInfoStep(
                episodesCallback.full,
                episodesCallback.records,
                episodesCallback.index + 1
        );
    }
}
