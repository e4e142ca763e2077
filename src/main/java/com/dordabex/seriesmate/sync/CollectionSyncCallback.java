/*
 * Handles the Trakt reply to a collection export started by TraktSync.exportCollection. On success
 * it applies the change locally through CollectionRealmTransaction, asks the updater manager to
 * refresh the show's collected progress and posts a collection data-source event. On both success
 * and failure it then passes the result to the optional listener and shows a snackbar through
 * TraktSync.showSyncResult.
 */
package com.dordabex.seriesmate.sync;

import android.app.Activity;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.sync.callback.ValueListener;

import io.realm.Realm;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

final class CollectionSyncCallback implements TraktApi.ApiResultCallback<SyncResponse> {
    final ValueListener listener;
    final TraktApi.SyncType type;
    /**
     * This is the same list instance that was sent to Trakt, and an empty list stands for the
     * whole show.
     */
    final List list;
    final Show show;
    final Activity activity;
    final Realm realm;

    CollectionSyncCallback(Realm realm, List list, Show show,
                           TraktApi.SyncType type, ValueListener listener, Activity activity) {
        this.realm = realm;
        this.list = list;
        this.show = show;
        this.type = type;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onResult(Response response, boolean success, SyncResponse syncResponse) {
        if (success) {
            // executeTransaction runs synchronously, so the local flags are written before the
            // event below is posted.
            realm.executeTransaction(new CollectionRealmTransaction(this));

            TraktUpdaterManager.getInstance().syncShowProgress(show, Values.PROGRESS.COLLECTED);
            EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE.COLLECTION));
        }

        if (listener != null)
            listener.onValueChanged(success);

        TraktSync.showSyncResult(activity, Values.DATASOURCE.COLLECTION, success, show, list, type);
    }
}
