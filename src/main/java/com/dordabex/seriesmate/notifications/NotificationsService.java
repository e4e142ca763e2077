/*
 * Receives the alarm broadcasts scheduled by NotificationsHelper and turns each one into a
 * notification on the "new_episode" channel. It reads the show id, season and episode number from
 * the intent, then looks up the episode and the show in Realm. It builds the text from the episode
 * title, local air time and network, and applies sound and vibration defaults from preferences.
 * Tapping the notification opens EpisodesProfileActivity for that episode, and nothing is shown if
 * an extra is missing or either record is not found.
 */
package com.dordabex.seriesmate.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.RealmQuery;
import io.realm.Realm;

import org.joda.time.DateTime;

public class NotificationsService extends BroadcastReceiver {

    /**
     * Set by onReceive just before showEpisodeNotification runs and read there; it is valid only
     * for that broadcast.
     */
    private Context context;

    /**
     * AppConstants.noRequestCode marks a missing season or episode number, and an empty string
     * marks a missing show id; all three must be present to continue.
     */
    private void showEpisodeNotification(Intent intent) {
        String showId = "";
        int seasonNumber = AppConstants.noRequestCode;
        int episodeNumber = AppConstants.noRequestCode;

        if (intent.hasExtra("show_id")) {
            showId = intent.getStringExtra("show_id");
        }
        if (intent.hasExtra("season_number")) {
            seasonNumber = intent.getIntExtra("season_number", AppConstants.noRequestCode);
        }
        if (intent.hasExtra("episode_number")) {
            episodeNumber = intent.getIntExtra("episode_number", AppConstants.noRequestCode);
        }

        if (!TextUtils.isEmpty(showId)
                && episodeNumber != AppConstants.noRequestCode
                && seasonNumber != AppConstants.noRequestCode) {

            // onReceive runs on the main thread, so this Realm instance is opened and closed
            // there.
            Realm realm = Realm.getDefaultInstance();

            // get episode
            RealmQuery episodeQuery = realm.where(Episode.class);
            // The show id arrives as the same string that NotificationsHelper took from the show's
            // primary key.
            episodeQuery.equalTo("showId", showId);
            episodeQuery.equalTo("season", seasonNumber);
            episodeQuery.equalTo("number", episodeNumber);
            // findFirst returns null when no row matches, which the check below handles.
            Episode episode = (Episode) episodeQuery.findFirst();

            // get show
            RealmQuery showQuery = realm.where(Show.class);
            showQuery.equalTo("id", showId);
            Show show = (Show) showQuery.findFirst();

            if (episode != null && show != null) {

                // The season and episode pair from UiUtils.formatPair, followed by the episode
                // title.
                final String episodeNumberText = UiUtils.formatPair(seasonNumber, episodeNumber) + " " + episode.getTitle();
                DateTime airDateTime = DateTimeUtils.getAirDateTime(show, episode.getFirstAiredTimeStamp());

                // The subtitle format takes three arguments: the episode text, the formatted local
                // air time and the network.
                final String desc = context.getString(R.string.notification_subtitle, episodeNumberText,
                        DateTimeUtils.formatTime(airDateTime), show.getNetwork());
                // The channel id must match the "new_episode" channel created in
                // NotificationsHelper.
                final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "new_episode");
                builder.setAutoCancel(true);
                // -1 is the ARGB value 0xFFFFFFFF, opaque white, blinking 1000 ms on and 1000 ms
                // off.
                builder.setLights(-1, 1000, 1000);
                builder.setContentInfo(UiUtils.formatPair(seasonNumber, episodeNumber));
                builder.setSmallIcon(R.drawable.ic_notification);

                // setup title, use show title if not empty
                builder.setContentTitle(!TextUtils.isEmpty(show.getTitle()) ? show.getTitle() : context.getString(R.string.app_name));
                builder.setContentText(!TextUtils.isEmpty(show.getTitle()) ? show.getTitle() : context.getString(R.string.app_name));
                builder.setContentText(desc);

                // These defaults apply on versions before API 26; on later versions the channel's
                // settings decide. With both preferences off, no defaults are set.
                if (PreferenceUtils.isNotificationSound(context) && PreferenceUtils.isNotificationVibrate(context)) {
                    // sound, vibrate and lights
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                } else if (PreferenceUtils.isNotificationSound(context)) {
                    // sound and lights
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else if (PreferenceUtils.isNotificationVibrate(context)) {
                    // vibrate and lights
                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

                // open episode profile when the notification is clicked
                Intent primaryIntent = new Intent(context, EpisodesProfileActivity.class);
                primaryIntent.putExtra("show_id", showId);
                primaryIntent.putExtra("episode_number", episodeNumber);
                primaryIntent.putExtra("season_number", seasonNumber);
                primaryIntent.putExtra("from_widget", true);
                // If the activity is already on top it receives the intent again instead of a new
                // instance; otherwise the activities above an existing instance are cleared.
                primaryIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // will need a unique request code to create multiple pending intents
                int notificationId = episode.getPrimaryKey().hashCode();
                PendingIntent pi = PendingIntent.getActivity(context, notificationId, primaryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                final Notification notification = builder.build();
                // The tap intent is set on the built Notification, and the flag matches
                // setAutoCancel above.
                notification.contentIntent = pi;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationsHelper.getNotificationManager(context).notify(notificationId, notification);

                realm.close();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NotificationsService", "onHandleIntent");
        // Stored before the call because showEpisodeNotification reads the field rather than
        // taking a parameter.
        this.context = context;
        showEpisodeNotification(intent);
   }
}
