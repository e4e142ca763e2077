/*
 * Gives the shows widget's configuration screen this class's simple name as its configuration
 * name.
 */
package com.dordabex.seriesmate.widgets.shows;

import com.dordabex.seriesmate.widgetconfig.WidgetConfigActivity;

/**
 * Show Widget configuration class.
 */
public class ShowsConfigActivity extends WidgetConfigActivity{

    @Override
    public String getConfigName() {
        return ShowsConfigActivity.class.getSimpleName();
    }
}
