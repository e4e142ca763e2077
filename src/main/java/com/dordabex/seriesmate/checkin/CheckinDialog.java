package com.dordabex.seriesmate.checkin;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CheckinBody;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.WatchingResponse;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import retrofit2.Response;

/**
 * Checks the user in to an episode on Trakt ("watching now"). Unless quick check-in is set, the
 * user confirms first. The result is shown in a snackbar.
 */
public class CheckinDialog {

    /**
     * When not logged in, this opens the intro screen and checks nothing in, as TraktSync does.
     */
    public static void showCheckinDialog(final Activity activity, Realm realm, final Show show, final Episode episode) {
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        final String label = show.getTitle() + " " + activity.getString(R.string.list_episode_with_number,
                UiUtils.formatPair(episode.getSeason(), episode.getNumber()), episode.getTitle());

        if (PreferenceUtils.isTraktQuickCheckin(activity)) {
            checkin(activity, show, episode, label);
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.checkin_confirm, label))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkin(activity, show, episode, label);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void checkin(final Activity activity, Show show, Episode episode, final String label) {
        TraktApi.getInstance().checkin(new CheckinBody(show, episode), new TraktApi.ApiResultCallback<WatchingResponse>() {
            @Override
            public void onResult(Response response, boolean success, WatchingResponse data) {
                String message;
                if (success) {
                    message = activity.getString(R.string.success_checkin, label);
                } else if (response != null && response.code() == 401) {
                    // The session is no longer valid, so the user signs in again.
                    activity.startActivity(IntentFactory.introIntent(activity));
                    return;
                } else if (response != null && response.code() == 409) {
                    // Trakt refuses a check-in while another one is still running.
                    message = activity.getString(R.string.error_checkin_in_progress);
                } else if (!NetworkUtils.isConnected(activity)) {
                    message = activity.getString(R.string.error_internet);
                } else {
                    message = activity.getString(R.string.error);
                }
                UiUtils.showSnackbar(activity, message, null);
            }
        });
    }
}
