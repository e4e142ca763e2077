/*
 * Drives the settings screen under Robolectric to check how owning the extra-features product
 * changes app state. A pending purchase leaves everything locked. A completed one sets the
 * tablet-layout flag, removes the unlock entry and makes notifications switchable. setUp resets
 * the server and the two SeriesMateApp flags before building SettingsActivity. tearDown clears the
 * owned purchases and restores the flags so other tests start from the same state.
 */
package com.android.billingclient.api;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.TestSupport;
import com.dordabex.seriesmate.settings.SettingsActivity;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The purchase, paid: the one test where the store stand-in is made to own a product, through its
 * test-only OWNED list, to show the unlock applying.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraFeaturesPurchaseTest {

    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        SeriesMateApp.setCardsEnabled(true);
        SeriesMateApp.setTabletLayout(false);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets queued main-looper work finish before the test reads any preferences.
        TestSupport.settle();
    }

    @After
    public void tearDown() {
        // The owned list is static in BillingClient, so it must be emptied here or later tests
        // would still see the product as bought.
        TestPurchases.clear();
        SeriesMateApp.setCardsEnabled(true);
        SeriesMateApp.setTabletLayout(false);
    }

    private Preference preference(int key) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the one on top, so after a sub-screen opens, lookups
        // search that sub-screen. findPreference returns null for a key it does not hold.
        return ((PreferenceFragmentCompat) fragments.get(fragments.size() - 1)).findPreference(activity.getString(key));
    }

    private void click(int key) throws Exception {
        preference(key).performClick();
        TestSupport.settle();
    }

    @Test
    public void boughtExtraFeaturesUnlockNotifications() throws Exception {
        // A pending purchase unlocks nothing.
        TestPurchases.add("{\"productId\":\"extra_features\",\"purchaseToken\":\"token-1\",\"purchaseState\":4}");
        // With only the pending purchase owned, this click leaves the layout flag off and the
        // unlock entry in place.
        click(R.string.settings_key_unlock_all);
        assertFalse(SeriesMateApp.isTabletLayout());
        assertNotNull(preference(R.string.settings_key_unlock_all));

        TestPurchases.add("{\"productId\":\"extra_features\",\"purchaseToken\":\"token-2\",\"purchaseState\":0}");
        // Once a completed purchase is also owned, the same click turns the flag on and removes
        // the unlock entry, while the remove-ads entry stays.
        click(R.string.settings_key_unlock_all);
        assertTrue(SeriesMateApp.isTabletLayout());
        assertNull(preference(R.string.settings_key_unlock_all));
        assertNotNull(preference(R.string.settings_key_remove_ads));

        // New-episode notifications are on by default once bought, and the switch now turns them off.
        click(R.string.settings_notifications);
        SwitchPreference notifications = (SwitchPreference) preference(R.string.settings_key_notification_enable);
        assertTrue(notifications.isChecked());
        assertTrue(PreferenceUtils.isNotificationsEnabled(activity));
        // Clicking the switch toggles it, and the stored notification setting follows.
        click(R.string.settings_key_notification_enable);
        assertFalse(PreferenceUtils.isNotificationsEnabled(activity));
    }
}
