package com.dordabex.seriesmate.sync;

import android.app.Activity;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.sync.callback.ValueListener;

import io.realm.z0;

import java.util.List;

import org.greenrobot.eventbus.c;

import retrofit2.Response;

/**
 * Handles a rating export result. On success it updates local favorite flags and posts a rated
 * event. No progress sync is run.
 */
final class RatingSyncCallback implements TraktApi.ApiResultCallback<SyncResponse> {
    final ValueListener listener;
    final z0 realm;
    final List list;
    final Show show;
    final Activity activity;
    final TraktApi.SyncType type;

    RatingSyncCallback(z0 realm, List list, Show show, Activity activity, ValueListener listener, TraktApi.SyncType type) {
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
            // Runs only on success, so a failed request leaves local favorite flags unchanged.
            realm.E0(new RatingRealmTransaction(this));

            c.c().k(new DataSourceEvent(Values.DATASOURCE.RATED));
        }

        if (listener != null)
            listener.onValueChanged(success);

        // Receives the same list the rating transaction may have appended the show to.
        TraktSync.showSyncResult(activity, Values.DATASOURCE.RATED, success, show, list, type);
    }
}
