/*
 * Static helpers that tell every calendar or shows widget that its collection data changed.
 * AppWidgetManager then asks the widget's views for the given list or stack view id to reload
 * their data. Both helpers do nothing when there is no app context or when the tablet layout is
 * not in use.
 */
package com.dordabex.seriesmate.widgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.widgets.calendar.CalendarWidgetProvider;
import com.dordabex.seriesmate.widgets.shows.ShowsWidgetProvider;

public class WidgetRefresher
{
    /**
     * Notify the calendar widgets that their list data changed.
     */
    public static void notifyCalendarWidgets()
    {
        if (SeriesMateApp.getAppContext() != null && SeriesMateApp.isTabletLayout())
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(SeriesMateApp.getAppContext());
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(SeriesMateApp.getAppContext(), CalendarWidgetProvider.class));
            // R.id.list_view_calendar must be the collection view id in the calendar widget's
            // layout for the notification to reach it.
            widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.list_view_calendar);
        }
    }

    /**
     * Notify the shows widgets that their stack data changed.
     */
    public static void notifyShowsWidgets()
    {
        if (SeriesMateApp.getAppContext() != null && SeriesMateApp.isTabletLayout())
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(SeriesMateApp.getAppContext());
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(SeriesMateApp.getAppContext(), ShowsWidgetProvider.class));
            // The stack view id has to match the collection view in the shows widget's layout.
            widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.stack_view);
        }
    }

}
