/*
 * Notification settings page with a master switch, a reminder-offset list and one switch per
 * active show. The per-show category is enabled only while the master switch is checked. Setup
 * runs once in onCreate when the host is a SettingsActivity, and it opens a Realm kept until
 * onDestroy, which each ShowNotificationListener uses to write a show's flag. On a non-tablet
 * layout the master switch is held off and a click launches the purchase flow; onPurchasesChanged
 * later sets it from the stored preference. Changes that affect reminders call
 * NotificationsHelper.scheduleEpisodesNotifications.
 */
package com.dordabex.seriesmate.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.Purchase;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.billing.BillingManager;
import com.dordabex.seriesmate.billing.PurchaseSync;
import com.dordabex.seriesmate.notifications.NotificationsHelper;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

import java.util.List;

public class NotificationsSettingsFragment extends PreferenceFragmentCompat implements BillingManager.BillingListener {

    private SettingsActivity settingsActivity;
    private BillingManager billingManager;
    PreferenceCategory showsCategory;
    SwitchPreference notificationSwitch;
    private ListPreference offsetPreference;
    /**
     * Parallel to offsetLabels: the value at index i is shown with the label at index i.
     */
    private String[] offsetValues;
    private String[] offsetLabels;
    /** Open while the fragment lives: the per-show switch listeners write through it */
    private Realm realm;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment_notifications);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null || !(getActivity() instanceof SettingsActivity)) {
            return;
        }
        settingsActivity = (SettingsActivity) getActivity();

        setupPreferences();
    }

    private void setupPreferences() {
        if (settingsActivity == null) {
            return;
        }
        billingManager = new BillingManager(settingsActivity, this);

        offsetValues = getResources().getStringArray(R.array.notifications_offset_values);
        offsetLabels = getResources().getStringArray(R.array.notifications_offset);

        notificationSwitch = (SwitchPreference) findPreference(settingsActivity.getString(R.string.settings_key_notification_enable));
        showsCategory = (PreferenceCategory) findPreference(settingsActivity.getString(R.string.settings_key_notification_per_show));
        offsetPreference = (ListPreference) findPreference(settingsActivity.getString(R.string.settings_key_notification_offset));
        // The arrays are loaded first because setOffsetSummary returns early while offsetValues is
        // null.
        setOffsetSummary(PreferenceUtils.getNotificationOffset(settingsActivity));

        if (notificationSwitch != null) {
            if (!SeriesMateApp.isTabletLayout()) {
                notificationSwitch.setChecked(false);
            }

            // By the time a click listener runs, the switch has already toggled, so isChecked()
            // below is the new state, or false once it is forced off.
            notificationSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!SeriesMateApp.isTabletLayout()) {
                        notificationSwitch.setChecked(false);
                        billingManager.launchPurchase(AppConstants.extraFeaturesProductId, "inapp");
                    }
                    // Show switches can be changed only while the master switch is on.
                    showsCategory.setEnabled(notificationSwitch.isChecked());
                    PreferenceUtils.setNotificationsEnabled(notificationSwitch.isChecked());
                    NotificationsHelper.scheduleEpisodesNotifications(SeriesMateApp.getAppContext());
                    return true;
                }
            });
        }

        realm = Realm.getDefaultInstance();
        List<Show> series = DatabaseManager.getInstance().getActiveShows(realm, false);

        for (final Show show : series) {
            SwitchPreference showPreference = new SwitchPreference(settingsActivity);
            // Checked means the show has notifications. ShowNotificationRealmCallback writes the
            // opposite of the pre-change state, which is the new state.
            showPreference.setChecked(show.hasNotifications());
            showPreference.setTitle(show.getTitle());
            showsCategory.addPreference(showPreference);
            // Set once per show with the same value; with no shows, the category keeps its
            // inflated enabled state.
            showsCategory.setEnabled(notificationSwitch.isChecked());

            showPreference.setOnPreferenceChangeListener(new ShowNotificationListener(this, realm, show, showPreference));
        }

        // With no active shows, the per-show category is removed from the screen.
        if (showsCategory != null && showsCategory.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(showsCategory);
        }

        offsetPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Uses newValue because the change listener runs before the ListPreference stores
                // it.
                setOffsetSummary(newValue.toString());
                NotificationsHelper.scheduleEpisodesNotifications(SeriesMateApp.getAppContext());
                return true;
            }
        });
    }

    private void setOffsetSummary(String offsetValue) {
        if (offsetPreference == null || TextUtils.isEmpty(offsetValue) || offsetValues == null) {
            return;
        }

        // There is no break, so if several values match ignoring case, the last one's label wins;
        // with no match, the summary is left unchanged.
        for (int i = 0; i < offsetValues.length; i++) {
            if (offsetValues[i].equalsIgnoreCase(offsetValue)) {
                offsetPreference.setSummary(offsetLabels[i]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(PreferenceUtils.isAmoledTheme(view.getContext())
                ? Color.BLACK
                : androidx.core.content.ContextCompat.getColor(view.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return view;
    }

    @Override
    public void onDestroy() {
        if (realm != null) {
            // Closes the instance opened in setupPreferences that the per-show listeners share.
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchasesChanged(List<Purchase> purchases) {
        // Stores the purchases first; the master switch then shows the saved enabled flag, and the
        // show category follows it.
        PurchaseSync.applyPurchases(purchases);

        if (settingsActivity != null) {
            notificationSwitch.setChecked(PreferenceUtils.isNotificationsEnabled(settingsActivity));
            showsCategory.setEnabled(notificationSwitch.isChecked());
        }
    }
}
