/*
 * Runnable posted 500 ms after a Trakt-fetched season had enough episodes; it resumes
 * episodesInfoStep at index + 1 with the callback's full flag and record list.
 */
package com.dordabex.seriesmate.sync;

class TraktEpisodesNextStep implements Runnable {

    final TraktEpisodesCallback episodesCallback;

    TraktEpisodesNextStep(TraktEpisodesCallback callback) {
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
