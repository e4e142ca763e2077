/*
 * Handles the calendar widget's clicks and lays out each widget instance. onUpdate binds every
 * widget's list to CalendarWidgetService and installs an EPISODE_ACTION broadcast template for the
 * rows. It also sets CALENDAR_ACTION and SETTINGS_ACTION broadcasts on the header icons, applies
 * the color preferences and asks for the list data to be reloaded. Those broadcasts come back to
 * this same class, where onReceive turns each into an activity launch before passing the intent on
 * to the base class.
 */
package com.dordabex.seriesmate.widgets.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.PreferenceUtils;

/**
 * Calendar Widget provider class.
 * Used to create a list with the upcoming episodes
 * Each list item will open the {@link com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity}
 * The calendar icon will open the Calendar page from the {@link com.dordabex.seriesmate.main.MainActivity}
 */
public class CalendarWidgetProvider extends AppWidgetProvider {

    //This action opens a new instance of the episode profile on a list item
    static final String EPISODE_ACTION   = "EPISODE_ACTION";
    //This action opens the Calendar page on the widget header layout
    static final String CALENDAR_ACTION   = "CALENDAR_ACTION";
    //This action handle the widget settings
    static final String SETTINGS_ACTION   = "SETTINGS_ACTION";

    /**
     * Every intent, custom actions included, still reaches super.onReceive, which dispatches the
     * widget system broadcasts to onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if ((EPISODE_ACTION).equals(intent.getAction())) {
            //Handle episode action for each list item
            Intent openEpisodeIntent = new Intent(context, EpisodesProfileActivity.class);
            // Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
            openEpisodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras arrive merged from the fill-in intent set in CalendarWidgetFactory.getViewAt;
            // missing numbers default to AppConstants.noRequestCode.
            openEpisodeIntent.putExtra("show_id", intent.getStringExtra("show_id"));
            openEpisodeIntent.putExtra("episode_number", intent.getIntExtra("episode_number", AppConstants.noRequestCode));
            openEpisodeIntent.putExtra("season_number", intent.getIntExtra("season_number", AppConstants.noRequestCode));
            openEpisodeIntent.putExtra("from_widget", true);

            context.startActivity(openEpisodeIntent);
        } else if ((CALENDAR_ACTION).equals(intent.getAction())) {
            //Handle calendar click from widgets header
            Intent openCalendarIntent = new Intent(context, MainActivity.class);
            openCalendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MainActivity receives page 3 as the page to open.
            openCalendarIntent.putExtra("page", 3);

            context.startActivity(openCalendarIntent);
        } else if ((SETTINGS_ACTION).equals(intent.getAction())) {
            //Handle settings action from widgets header
            Intent openSettingsIntent = new Intent(context, CalendarWidgetConfigActivity.class);
            openSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id comes from the per-widget settings pending intent built in onUpdate;
            // it falls back to 0 if absent.
            openSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

            context.startActivity(openSettingsIntent);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget instance gets its own RemoteViews and adapter binding.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent listIntent = new Intent(context, CalendarWidgetService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intents that differ only in extras compare equal, so the widget id is folded into
            // the data URI to give each widget a distinct adapter intent and factory.
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
            rv.setRemoteAdapter(appWidgetIds[i], R.id.list_view_calendar, listIntent);

            Intent episodeIntent = new Intent(context, CalendarWidgetProvider.class);
            episodeIntent.setAction(EPISODE_ACTION);

            // Request code 0 is shared by all widgets because this template carries no per-widget
            // extras; each row's fill-in intent supplies the episode details.
            PendingIntent episodeClickPIntent = PendingIntent.getBroadcast(context, 0, episodeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.list_view_calendar, episodeClickPIntent);


            Intent calendarIntent = new Intent(context, CalendarWidgetProvider.class);
            calendarIntent.setAction(CALENDAR_ACTION);

            PendingIntent calendarPIntent = PendingIntent.getBroadcast(context, 0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_calendar_icon, calendarPIntent);
            // The header background comes directly from the color preference.
            rv.setInt(R.id.widget_title, "setBackgroundColor", PreferenceUtils.getCalendarWidgetColor(context));

            // Applies the same white/black rule and 2.55 opacity scaling as the rows in
            // CalendarWidgetFactory, here to the empty view.
            int bgColor = !PreferenceUtils.isCalendarWidgetNotWhite(context) ? Color.WHITE : ContextCompat.getColor(context, R.color.background_black);
            int opacity = (int) (PreferenceUtils.getCalendarWidgetOpacity(context) * 2.55F);

            rv.setTextColor(R.id.episode_release_date, !PreferenceUtils.isCalendarWidgetNotWhite(context) ? Color.parseColor("#333333") : Color.WHITE);
            rv.setInt(R.id.empty_view, "setBackgroundColor", ColorUtils.setAlphaComponent(bgColor, opacity));


            Intent settingsIntent = new Intent(context, CalendarWidgetProvider.class);
            settingsIntent.setAction(SETTINGS_ACTION);
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            // Using the widget id as the request code keeps a separate pending intent per widget;
            // with one shared code, FLAG_UPDATE_CURRENT would overwrite every widget's id extra
            // with the last one's.
            PendingIntent settingsPIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_settings_icon, settingsPIntent);

            // The empty view shows whenever the factory's getCount returns 0.
            rv.setEmptyView(R.id.list_view_calendar, R.id.empty_view);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            // Triggers the factory's onDataSetChanged, so the list is reloaded from the database
            // on every update.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.list_view_calendar);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
