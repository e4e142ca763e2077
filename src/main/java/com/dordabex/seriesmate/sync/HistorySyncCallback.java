/*
 * Handles Trakt's reply to a history export started by TraktSync.exportHistory. On success it
 * applies the watched state locally through HistoryRealmTransaction, asks for a refresh of the
 * show's watched progress and posts a watched-list data-source event. The optional listener always
 * receives the success flag, but the snackbar appears only when showResult is true.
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

final class HistorySyncCallback implements TraktApi.ApiResultCallback<SyncResponse> {
    final ValueListener listener;
    final TraktApi.SyncType type;
    final List list;
    /**
     * This is false when the export is a side effect, as when RatingRealmTransaction marks a rated
     * episode watched, so that only the rating snackbar appears.
     */
    final boolean showResult;
    final Show show;
    final Activity activity;
    final Realm realm;

    HistorySyncCallback(Realm realm, List list, Show show,
                        TraktApi.SyncType type, ValueListener listener, boolean showResult, Activity activity) {
        this.realm = realm;
        this.list = list;
        this.show = show;
        this.type = type;
        this.listener = listener;
        this.showResult = showResult;
        this.activity = activity;
    }

    @Override
    public void onResult(Response response, boolean success, SyncResponse syncResponse) {
        if (success) {
            realm.executeTransaction(new HistoryRealmTransaction(this));

            TraktUpdaterManager.getInstance().syncShowProgress(show, Values.PROGRESS.WATCHED);
            EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE.WATCHEDLIST));
        }

        if (listener != null)
            listener.onValueChanged(success);

        if (showResult)
            TraktSync.showSyncResult(activity, Values.DATASOURCE.WATCHEDLIST, success, show, list, type);
    }
}
