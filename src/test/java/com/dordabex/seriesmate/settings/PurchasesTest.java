/*
 * Checks that paid features stay locked when the store answers that nothing is bought. The
 * purchase entries stay in settings, the notifications switch cannot be turned on, and the widget
 * settings keep their options disabled. setUp resets the server, sets SeriesMateApp's process-wide
 * flags to their locked values and builds SettingsActivity. preference looks keys up in the last
 * fragment of the manager, which is the screen on top after click opens a sub-screen.
 */
package com.dordabex.seriesmate.settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.widgets.shows.ShowsConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The store stand-in answers unpaid, so every purchase entry stays and nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        // The unlock flags live for the process; each test starts locked, as the app does.
        SeriesMateApp.setCardsEnabled(true);
        // Cards on and tablet layout off are the locked values that the first test expects after
        // both purchase clicks.
        SeriesMateApp.setTabletLayout(false);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle();
    }

    private Preference preference(int key) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // findPreference returns null for a key that is not on the screen, so a removed entry
        // would fail the assertNotNull checks.
        return ((PreferenceFragmentCompat) fragments.get(fragments.size() - 1)).findPreference(activity.getString(key));
    }

    private void click(int key) throws Exception {
        preference(key).performClick();
        TestSupport.settle();
    }

    @Test
    public void purchaseEntriesStayWhenTheStoreAnswersUnpaid() throws Exception {
        // Both purchase entries are clicked; unpaid, neither click may remove its entry or change
        // a flag.
        click(R.string.settings_key_remove_ads);
        click(R.string.settings_key_unlock_all);

        assertNotNull(preference(R.string.settings_key_remove_ads));
        assertNotNull(preference(R.string.settings_key_unlock_all));
        assertTrue(SeriesMateApp.isCardsEnabled());
        assertFalse(SeriesMateApp.isTabletLayout());
    }

    @Test
    public void notificationsSwitchIsHeldOffUntilBought() throws Exception {
        // Opens the notifications sub-screen so that the switch is on the top fragment.
        click(R.string.settings_notifications);
        SwitchPreference notifications = (SwitchPreference) preference(R.string.settings_key_notification_enable);
        assertFalse(notifications.isChecked());

        click(R.string.settings_key_notification_enable);
        // Clicking the switch leaves it unchecked, and the stored setting stays off.
        assertFalse(notifications.isChecked());
        assertFalse(PreferenceUtils.isNotificationsEnabled(activity));
    }

    @Test
    public void widgetSettingsStayDisabledUntilBought() throws Exception {
        ShowsConfigActivity config = Robolectric.buildActivity(ShowsConfigActivity.class).setup().get();
        TestSupport.settle();
        List<Fragment> fragments = config.getSupportFragmentManager().getFragments();
        // The first fragment of the widget configuration screen holds its settings.
        PreferenceFragmentCompat widgetSettings = (PreferenceFragmentCompat) fragments.get(0);

        assertNotNull(widgetSettings.findPreference(config.getString(R.string.settings_key_unlock_all)));
        assertFalse(widgetSettings.findPreference(config.getString(R.string.settings_key_widget_include_watchlist)).isEnabled());
        // The configWidget entry is absent while locked.
        assertEquals(null, widgetSettings.findPreference("configWidget"));
    }
}
