package com.dordabex.seriesmate.widgets.shows;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;

/**
 * Show Widget provider class.
 * Used to create a stack with the shows from the user's collection, watchlist and watched list
 * Each stack item will open the {@link ShowProfileActivity}
 */
public class ShowsWidgetProvider extends AppWidgetProvider {

    //This action opens the show profile for a stack item
    static final String OPEN_SHOW_ACTION   = "OPEN_SHOW_ACTION";

    /**
     * Only OPEN_SHOW_ACTION is handled here; every broadcast still goes on to super for the
     * standard widget handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((OPEN_SHOW_ACTION).equals(intent.getAction())) {
            //Handle show click on each stack item
            Intent openShowIntent = new Intent(context, ShowProfileActivity.class);
            // A broadcast receiver has no activity task, so the new activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            openShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // show_id comes from the fill-in intent set in ShowsWidgetFactory.getViewAt.
            openShowIntent.putExtra("show_id", intent.getStringExtra("show_id"));
            openShowIntent.putExtra("from_widget", true);

            context.startActivity(openShowIntent);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent listIntent = new Intent(context, ShowsWidgetService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Widget ID should be appended to intent's data URI to make sure that the Intent extras are preserved
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.shows_widget);
            rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view, listIntent);

            Intent openShowIntent = new Intent(context, ShowsWidgetProvider.class);
            openShowIntent.setAction(OPEN_SHOW_ACTION);
            // A template shared by all stack items; each item's fill-in intent supplies show_id.
            PendingIntent openShowPIntent = PendingIntent.getBroadcast(context, 0, openShowIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            rv.setPendingIntentTemplate(R.id.stack_view, openShowPIntent);
            // The empty view is shown while the factory reports zero shows.
            rv.setEmptyView(R.id.stack_view, R.id.empty_view);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            // Triggers the factory's onDataSetChanged so the show list is loaded again.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.stack_view);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
