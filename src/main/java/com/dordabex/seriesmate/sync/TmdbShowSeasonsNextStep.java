/*
 * Runnable posted 500 ms after a show already had enough seasons; it resumes seasonsInfoStep at
 * index + 1 with the callback's flags and record list.
 */
package com.dordabex.seriesmate.sync;

class TmdbShowSeasonsNextStep implements Runnable {

    final TmdbShowSeasonsCallback showCallback;

    TmdbShowSeasonsNextStep(TmdbShowSeasonsCallback callback) {
        this.showCallback = callback;
    }

    @Override
    public void run() {
        showCallback.manager.seasonsInfoStep(
                showCallback.full,
                showCallback.lastSeasonOnly,
                showCallback.records, showCallback.index + 1
        );
    }
}
