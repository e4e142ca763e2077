/*
 * Gives the calendar widget's configuration screen this class's simple name as its configuration
 * name.
 */
package com.dordabex.seriesmate.widgets.calendar;

import com.dordabex.seriesmate.widgetconfig.WidgetConfigActivity;

/**
 * Calendar Widget configuration class.
 */
public class CalendarWidgetConfigActivity extends WidgetConfigActivity {

    @Override
    public String getConfigName() {
        return CalendarWidgetConfigActivity.class.getSimpleName();
    }
}
