/*
 * Handles Trakt's reply to a rating export started by TraktSync.exportRatings. On success it
 * updates favorites and rated items locally through RatingRealmTransaction and posts a rated
 * data-source event, but it requests no progress sync. The optional listener and the snackbar are
 * notified on both success and failure.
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

final class RatingSyncCallback implements TraktApi.ApiResultCallback<SyncResponse> {
    final ValueListener listener;
    final Realm realm;
    final List list;
    final Show show;
    final Activity activity;
    /**
     * This field is used only to pick the add or remove wording in showSyncResult. The local
     * change comes from each item's rating, not from this value.
     */
    final TraktApi.SyncType type;

    RatingSyncCallback(Realm realm, List list, Show show, Activity activity, ValueListener listener, TraktApi.SyncType type) {
        this.realm = realm;
        this.list = list;
        this.show = show;
        this.activity = activity;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onResult(Response response, boolean success, SyncResponse syncResponse) {
        if (success) {
            realm.executeTransaction(new RatingRealmTransaction(this));

            EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE.RATED));
        }

        if (listener != null)
            listener.onValueChanged(success);

        TraktSync.showSyncResult(activity, Values.DATASOURCE.RATED, success, show, list, type);
    }
}
