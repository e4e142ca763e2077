package com.dordabex.seriesmate.widgets.shows;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Show Widget service class.
 * Used to create a Remote Views stack on the Widget
 */
public class ShowsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ShowsWidgetFactory(getApplicationContext(), intent);
    }

}
