/*
 * Runnable posted 500 ms after a Trakt seasons answer; it resumes seasonsInfoStep at index + 1
 * with the callback's full and lastSeasonOnly flags and the same list.
 */
package com.dordabex.seriesmate.sync;

class TraktSeasonsNextStep implements Runnable {

    final TraktSeasonsCallback seasonsCallback;

    TraktSeasonsNextStep(TraktSeasonsCallback callback) {
        this.seasonsCallback = callback;
    }

    @Override
    public void run() {
        seasonsCallback.manager.seasonsInfoStep(
                seasonsCallback.full,
                seasonsCallback.lastSeasonOnly,
                seasonsCallback.records, seasonsCallback.index + 1
        );
    }
}
