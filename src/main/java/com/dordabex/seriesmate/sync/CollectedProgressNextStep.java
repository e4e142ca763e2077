/*
 * Runnable posted 200 ms after each collection progress answer; it resumes collectionProgressStep
 * at the following record, reusing the callback's full flag and record list.
 */
package com.dordabex.seriesmate.sync;

class CollectedProgressNextStep implements Runnable {

    final CollectedProgressCallback progressCallback;

    CollectedProgressNextStep(CollectedProgressCallback callback) {
        this.progressCallback = callback;
    }

    @Override
    public void run() {
        progressCallback.manager.collectionProgressStep(progressCallback.full,
                progressCallback.records,
                progressCallback.index + 1);
    }
}
