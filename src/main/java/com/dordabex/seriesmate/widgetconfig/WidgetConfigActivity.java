/*
 * Base screen for configuring a home-screen widget; each subclass supplies getConfigName. That
 * name chooses which category WidgetSettingsFragment shows and which widget provider gets
 * refreshed. onCreate records a canceled result first, so leaving the screen any other way does
 * not add the widget, and then reads the widget id and shows the settings fragment. The OK menu
 * item exists only in the tablet layout. Choosing it broadcasts an update to every widget of the
 * provider and finishes with RESULT_OK and the widget id.
 */
package com.dordabex.seriesmate.widgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.widgets.calendar.CalendarWidgetProvider;
import com.dordabex.seriesmate.widgets.shows.ShowsWidgetProvider;

public abstract class WidgetConfigActivity extends BaseActivity
{
    /**
     * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
     * the id key.
     */
    private int widgetId;
    private Toolbar toolbar;

    private void finishWithWidgetId()
    {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(R.string.activity_config_widget_title));
        setSupportActionBar(toolbar);

        ThemeColorUtils.applyToolbarColor(this, toolbar);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        WidgetSettingsFragment fragment = new WidgetSettingsFragment();
        fragment.setConfigName(getConfigName());
        ft.replace(R.id.container, fragment);
        // Because the fragment is on the back stack, the first back press pops it and leaves the
        // container empty instead of finishing the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    private void sendWidgetUpdate()
    {
        if (activity != null)
        {
            // Every widget instance of this screen's kind gets the update broadcast, not only the one being
            // configured.
            Class<?> provider = "ShowsConfigActivity".equals(getConfigName()) ? ShowsWidgetProvider.class : CalendarWidgetProvider.class;
            int[] ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, provider));
            Intent updateIntent = new Intent(activity, provider);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(updateIntent);
        }
    }

    public abstract String getConfigName();

    public void setCanceledResult()
    {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // if the user backs out, the widget should not be added
        setCanceledResult();

        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_toolbar);
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (activity == null)
        {
            return false;
        }

        if (SeriesMateApp.isTabletLayout())
        {
            MenuItem okMenuItem = menu.add(activity.getString(R.string.ok)).setIcon(R.drawable.ic_done_white_24px);
            androidx.core.view.MenuItemCompat.setShowAsAction(okMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Matches the OK item by its title text; every item is reported as handled.
        if (activity.getString(R.string.ok).equals(item.getTitle()))
        {
            if (SeriesMateApp.isTabletLayout())
            {
                sendWidgetUpdate();
                finishWithWidgetId();
            }
            else
            {
                // user can't add widget, we'll return a cancel result
                setCanceledResult();
                finish();
            }
        }
        return true;
    }
}
