/*
 * Runnable posted 500 ms after the Trakt seasons fallback; it reads the originating
 * TmdbShowSeasonsCallback's state and resumes seasonsInfoStep at the next show with the same flags
 * and list.
 */
package com.dordabex.seriesmate.sync;

class SeasonsStepDelayed implements Runnable {

    final TraktSeasonsFetchCallback fetchCallback;

    SeasonsStepDelayed(TraktSeasonsFetchCallback callback) {
        this.fetchCallback = callback;
    }

    @Override
    public void run() {
        fetchCallback.showCallback.manager
                .seasonsInfoStep(
                        fetchCallback.showCallback.full,
                        fetchCallback.showCallback.lastSeasonOnly,
                        fetchCallback.showCallback.records, fetchCallback.showCallback.index + 1
                );
    }
}
