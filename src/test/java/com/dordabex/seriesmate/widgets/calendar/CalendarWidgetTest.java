/*
 * Tests the calendar widget and its settings screen with the extra-features product owned. setUp
 * puts shows 1004 and 1002 on the server watchlist and hides 1002 from the calendar, so only
 * 1004's episodes should appear. The first test syncs, registers a widget, and reads its rows from
 * the factory on a separate thread. It then feeds the provider the row-tap and header intents and
 * checks which activities start. The second test rebuilds the settings screen after a recreate and
 * confirms it through the options menu. Then it checks the saved option and the update broadcast.
 * tearDown clears the purchases and the tablet flag so later tests start from the default state.
 */
package com.dordabex.seriesmate.widgets.calendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar widget and its settings screen, behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        String token = TestSupport.accountToken();
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1004}},{\"ids\":{\"trakt\":1002}}]}");
        // Hiding 1002 from the calendar leaves 1004 as the only show whose episodes the widget
        // should list.
        TestSupport.call("POST", "users/hidden/calendar", token, "{\"shows\":[{\"ids\":{\"trakt\":1002}}]}");
        // Makes the extra-features product count as owned for this test; tearDown clears it again.
        TestPurchases.own(AppConstants.extraFeaturesProductId);
    }

    @After
    public void tearDown() {
        // Purchases and the tablet layout flag are static, so they are reset here or they would
        // carry over into later tests.
        TestPurchases.clear();
        SeriesMateApp.setTabletLayout(false);
    }

    @Test
    public void theWidgetListsComingEpisodesOfShowsNotHiddenFromTheCalendar() throws Exception {
        // a watchlisted show that is also being watched still lists each episode once
        TestSupport.call("POST", "sync/history", TestSupport.accountToken(), "{\"shows\":[{\"ids\":{\"trakt\":1004},\"seasons\":[{\"number\":1}]}]}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        // Registers a widget id for CalendarWidgetProvider with the shadow AppWidgetManager; the
        // service intent below carries this id.
        final int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(CalendarWidgetProvider.class, R.layout.calendar_widget);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Builds the service, asks it for the factory for this widget id, and casts the result to
        // the calendar factory type.
        final CalendarWidgetFactory factory = (CalendarWidgetFactory) Robolectric.buildService(CalendarWidgetService.class).create().get().onGetViewFactory(intent);
        final List<String> rows = new ArrayList<>();
        // The factory is read from a worker thread rather than the main thread, in the way a
        // widget host would call it.
        Thread host = new Thread(() -> {
            for (int i = 0; i < factory.getCount(); i++) {
                // Inflates the row's RemoteViews into a real view so the texts can be read from
                // its TextViews.
                View row = factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
                rows.add(((TextView) row.findViewById(R.id.show_title)).getText() + " " + ((TextView) row.findViewById(R.id.episode_title)).getText()
                        + " " + ((TextView) row.findViewById(R.id.episode_release_date)).getText());
            }
        });
        host.start();
        // Waits at most 30 seconds. If the thread has not finished, rows may still be incomplete
        // and the size check fails.
        host.join(30000);
        // There are three rows, and the first two are season 2 episodes of The Midnight Ledger,
        // the show sent as 1004 in the tap below.
        assertEquals(3, rows.size());
        // The row itself is the failure message, so a mismatch shows the whole row text.
        assertTrue(rows.get(0), rows.get(0).startsWith("The Midnight Ledger 2x01 Cold Cash"));
        assertTrue(rows.get(1), rows.get(1).startsWith("The Midnight Ledger 2x02 Offshore"));

        // a tapped row opens the episode, the header's calendar icon the calendar tab
        new CalendarWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(CalendarWidgetProvider.EPISODE_ACTION)
                .putExtra("show_id", "1004").putExtra("season_number", 2).putExtra("episode_number", 1));
        // The provider is given the application context, so the started activity is recorded on
        // the application's shadow.
        Intent episode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EpisodesProfileActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals(2, episode.getIntExtra("season_number", 0));
        new CalendarWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(CalendarWidgetProvider.CALENDAR_ACTION));
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(3, calendar.getIntExtra("page", 0));
    }

    @Test
    public void itsSettingsKeepTheCalendarOptionsAndUpdateTheCalendarWidgets() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // turning the screen keeps a single settings page
        CalendarWidgetConfigActivity config = Robolectric.buildActivity(CalendarWidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().recreate().get();
        TestSupport.settle();
        // recreate ran before this point, so a second settings fragment added on top of the
        // restored one would make this count two.
        List<Fragment> fragments = config.getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        // The last fragment added is taken as the settings screen.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
        assertTrue(settings.findPreference("configWidgetShows") == null);
        // Toggles the calendar widget's white-theme preference before the screen is confirmed.
        settings.findPreference(config.getString(R.string.settings_key_theme_white_widget_calendar)).performClick();

        RoboMenu menu = new RoboMenu(config);
        config.onCreateOptionsMenu(menu);
        // Item 0 of the inflated options menu is the confirm action, which sets the result and
        // sends the update checked below.
        config.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(com.dordabex.seriesmate.utils.PreferenceUtils.isCalendarWidgetNotWhite(config));
        // Takes the first broadcast the application has recorded, which the test expects to be the
        // widget update sent by the confirm.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(CalendarWidgetProvider.class.getName(), update.getComponent().getClassName());
    }
}
