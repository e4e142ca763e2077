/*
 * Runnable posted 200 ms after each watched progress answer; it resumes watchedProgressStep at the
 * next record with the callback's full flag and list.
 */
package com.dordabex.seriesmate.sync;

class WatchedProgressNextStep implements Runnable {

    final WatchedProgressCallback progressCallback;

    WatchedProgressNextStep(WatchedProgressCallback callback) {
        this.progressCallback = callback;
    }

    @Override
    public void run() {
        progressCallback.manager.watchedProgressStep(progressCallback.full,
                progressCallback.records,
                progressCallback.index + 1);
    }
}
