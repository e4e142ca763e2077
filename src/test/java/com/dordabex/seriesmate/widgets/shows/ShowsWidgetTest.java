/*
 * Tests the shows widget and its settings screen. setUp puts show 1002 (season 1) in the server
 * history and 1004 on the watchlist. syncAndAddWidget must run first in each test: it syncs those
 * shows into the app and registers the widget id that stack and configure read. By default the
 * stack holds only the watched show. With the purchase owned, turning on the watchlist switch and
 * confirming adds the watchlisted show. Without the purchase, the switch is disabled, the menu is
 * empty and leaving ends with a cancelled result.
 */
package com.dordabex.seriesmate.widgets.shows;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.TestPurchases;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.sync.SyncTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shows widget and its settings screen, behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class ShowsWidgetTest {

    /**
     * This is 0 until syncAndAddWidget sets it, and stack and configure both send it in their
     * intents.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        String token = TestSupport.accountToken();
        TestSupport.call("POST", "sync/history", token, "{\"shows\":[{\"ids\":{\"trakt\":1002},\"seasons\":[{\"number\":1}]}]}");
        TestSupport.call("POST", "sync/watchlist", token, "{\"shows\":[{\"ids\":{\"trakt\":1004}}]}");
    }

    @After
    public void tearDown() {
        TestPurchases.clear();
        SeriesMateApp.setTabletLayout(false);
    }

    /**
     * Sync services run before the widget is registered, so Realm already holds the synced shows
     * when the factory reads them.
     */
    private void syncAndAddWidget() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.signIn();
        SyncTestSupport.runSyncServices();
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(ShowsWidgetProvider.class, R.layout.shows_widget);
    }

    /** The stack's titles, as the host gets them from the widget's service (off the main thread). */
    private List<String> stack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowsWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final ShowsWidgetFactory factory = (ShowsWidgetFactory) Robolectric.buildService(ShowsWidgetService.class).create().get().onGetViewFactory(intent);
        final List<String> titles = new ArrayList<>();
        Thread host = new Thread(() -> {
            // onDataSetChanged is called before getCount, in the order a widget host uses, and the
            // titles are read only after it.
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) {
                // Each row is inflated into its own new parent view.
                FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
                titles.add(String.valueOf(((TextView) factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.show_title)).getText()));
            }
        });
        host.start();
        // Waits at most 30 seconds, so a slow factory returns a partial list.
        host.join(30000);
        return titles;
    }

    /**
     * setup drives the activity to resumed, and settle drains the work it posts before the caller
     * looks at the preferences.
     */
    private ActivityController<ShowsConfigActivity> configure() throws Exception {
        ActivityController<ShowsConfigActivity> config = Robolectric.buildActivity(ShowsConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        TestSupport.settle();
        return config;
    }

    /**
     * Takes the last fragment added as the settings screen and casts it to a preference fragment.
     */
    private static PreferenceFragmentCompat settings(Activity activity) {
        List<Fragment> fragments = ((ShowsConfigActivity) activity).getSupportFragmentManager().getFragments();
        return (PreferenceFragmentCompat) fragments.get(fragments.size() - 1);
    }

    @Test
    public void theWidgetStacksTheWatchedShowsAndOpensTheTappedOne() throws Exception {
        TestPurchases.own(AppConstants.extraFeaturesProductId);
        syncAndAddWidget();
        // Only the watched show 1002 (Orbit Station Nine) is stacked; the watchlisted 1004 is left
        // out until the switch below is turned on.
        assertEquals(java.util.Collections.singletonList("Orbit Station Nine"), stack());

        // the stack's click template and the tapped item's fill-in
        new ShowsWidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ShowsWidgetProvider.OPEN_SHOW_ACTION).putExtra("show_id", "1002"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("show_id"));
    }

    @Test
    public void itsSettingsAddTheWatchlistAndConfirmTheWidget() throws Exception {
        TestPurchases.own(AppConstants.extraFeaturesProductId);
        syncAndAddWidget();
        ShowsConfigActivity config = configure().get();
        SwitchPreference watchlist = settings(config).findPreference(config.getString(R.string.settings_key_widget_include_watchlist));
        // The switch is enabled only with the purchase, as the last test shows by contrast.
        assertTrue(watchlist.isEnabled());
        watchlist.performClick();

        RoboMenu menu = new RoboMenu(config);
        config.onCreateOptionsMenu(menu);
        // Item 0 is the confirm action. Selecting it sets RESULT_OK with the widget id and
        // finishes the activity.
        config.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Under the app-widget configuration rules, the result intent has to carry the id of the
        // widget being configured.
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        // A new factory reads the saved settings, so the watchlisted The Midnight Ledger now
        // stacks before the watched show.
        assertEquals(java.util.Arrays.asList("The Midnight Ledger", "Orbit Station Nine"), stack());
    }

    @Test
    public void withoutThePurchaseTheWidgetCannotBeConfigured() throws Exception {
        // No product is owned here, so the billing stub reports no owned purchases.
        syncAndAddWidget();
        ActivityController<ShowsConfigActivity> controller = configure();
        ShowsConfigActivity config = controller.get();
        assertFalse(settings(config).findPreference(config.getString(R.string.settings_key_widget_include_watchlist)).isEnabled());
        Menu menu = new RoboMenu(config);
        config.onCreateOptionsMenu(menu);
        // Without the purchase, the options menu offers no confirm action at all.
        assertEquals(0, menu.size());
        controller.pause().stop().destroy();
        // Under the app-widget configuration rules, a cancelled result means the launcher does not
        // place the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }
}
