package com.dordabex.seriesmate.widgets.calendar;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Calendar Widget service class.
 * Used to create a Remote Views list on the Widget
 */
public class CalendarWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the context it gets, so the application context is passed rather than
        // the service.
        return new CalendarWidgetFactory(getApplicationContext(), intent);
    }
}
