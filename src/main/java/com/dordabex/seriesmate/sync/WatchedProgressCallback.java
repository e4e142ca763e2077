/*
 * Handles Trakt's answer for one show's watched progress inside the loop driven by
 * TraktUpdaterManager.watchedProgressStep. A usable Progress goes to
 * WatchedProgressSaveTransaction on the default Realm, which queues the write asynchronously, so
 * the next step may start before it is stored. A failed or null answer marks the sync INCOMPLETE.
 * Either way WatchedProgressNextStep calls the step with index + 1 after 200 ms.
 */
package com.dordabex.seriesmate.sync;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

class WatchedProgressCallback implements TraktApi.ApiResultCallback<Progress> {
    
    final TraktUpdaterManager manager;
    final SeasonRecord record;
    final boolean full;
    final List<SeasonRecord> records;
    /**
     * Position of record in records; the next step continues at index + 1.
     */
    final int index;

    WatchedProgressCallback(TraktUpdaterManager manager, SeasonRecord record, boolean full, 
            List<SeasonRecord> records, int index) {
        this.manager = manager;
        this.record = record;
        this.full = full;
        this.records = records;
        this.index = index;
    }

    @Override
    public void onResult(Response response, boolean success, Progress data) {
        if (success && data != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(
                    new WatchedProgressSaveTransaction(WatchedProgressCallback.this, data)
            );
            realm.close();
        } else {
            // error, mark sync as incomplete
            manager.syncState = TraktUpdaterManager.LocalSyncState.INCOMPLETE;
        }
        ThreadUtils.runOnTimer(new WatchedProgressNextStep(WatchedProgressCallback.this), 200);
    }
}
