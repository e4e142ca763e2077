/*
 * Preference screen that configures widgets and that WidgetConfigActivity places in its container
 * after calling setConfigName. PreferenceFragmentCompat calls onCreatePreferences during
 * super.onCreate, so the XML preferences already exist when setupPreferences runs.
 * setupPreferences creates the BillingManager, removes the category for the other widget type and
 * adjusts the unlock section. A change in purchases is applied through PurchaseSync and the unlock
 * section is adjusted again. The billing manager is destroyed in onDestroy.
 */
package com.dordabex.seriesmate.widgetconfig;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.billing.BillingManager;
import com.dordabex.seriesmate.billing.PurchaseSync;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import java.util.List;

public class WidgetSettingsFragment extends PreferenceFragmentCompat implements BillingManager.BillingListener
{
    private FragmentActivity activity;
    private BillingManager billingManager;
    /**
     * Must be set before onCreate runs; a null or empty name keeps both widget categories.
     */
    private String configName;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_fragment_widget);
    }

    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set-up happens only when the host is of type AppCompatActivity. Otherwise activity stays null and every
        // later step returns early.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity)
        {
            activity = (AppCompatActivity) getActivity();
            setupPreferences();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The background is black with the AMOLED theme and the themed card background colour
        // otherwise.
        view.setBackgroundColor(PreferenceUtils.isAmoledTheme(view.getContext()) ?
                Color.BLACK :
                androidx.core.content.ContextCompat.getColor(view.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return view;
    }

    @Override
    public void onDestroy()
    {
        if (billingManager != null)
        {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    private void setupPreferences()
    {
        if (activity == null)
        {
            return;
        }
        billingManager = new BillingManager(activity, this);

        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceCategory widgetCalendar = (PreferenceCategory) findPreference("configWidget");
        PreferenceCategory widgetShows = (PreferenceCategory) findPreference("configWidgetShows");

        // remove unneeded config categories
        if (!TextUtils.isEmpty(configName))
        {
            // A name that matches neither case leaves both categories on the screen.
            switch (configName)
            {
                case "CalendarWidgetConfigActivity":
                    preferenceScreen.removePreference(widgetShows);
                    break;
                case "ShowsConfigActivity":
                    preferenceScreen.removePreference(widgetCalendar);
                    break;
            }
        }

        updateUnlockPreferences();
    }

    @Override
    public void onPurchasesChanged(List<Purchase> purchases)
    {
        PurchaseSync.applyPurchases(purchases);
        updateUnlockPreferences();

        if (activity != null)
        {
            // refresh the hosting activity's options menu
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onBillingReady()
    {
    }

    private void updateUnlockPreferences()
    {
        if (activity == null)
        {
            return;
        }

        // Preferences are looked up again on every call, because earlier calls may have removed
        // them and findPreference then returns null, which the checks below handle.
        PreferenceGroup unlockCategory = (PreferenceCategory) findPreference(activity.getString(R.string.settings_key_unlock_features));
        PreferenceCategory widgetCalendar = (PreferenceCategory) findPreference("configWidget");
        PreferenceCategory widgetShows = (PreferenceCategory) findPreference("configWidgetShows");
        Preference unlockAllPreference = findPreference(activity.getString(R.string.settings_key_unlock_all));

        if (unlockAllPreference != null)
        {
            unlockAllPreference.setOnPreferenceClickListener(preference -> {
                // A tap starts an in-app purchase of AppConstants.extraFeaturesProductId through
                // the billing manager created in setupPreferences.
                billingManager.launchPurchase(AppConstants.extraFeaturesProductId, "inapp");
                return true;
            });
        }

        // In the tablet layout the unlock-all entry is removed; if that leaves the category empty,
        // the next block removes the category as well.
        if (SeriesMateApp.isTabletLayout() && unlockCategory != null && unlockAllPreference != null)
        {
            unlockCategory.removePreference(unlockAllPreference);
        }

        // if the category is empty, remove it, otherwise keep it
        if (unlockCategory != null && unlockCategory.getPreferenceCount() == 0)
        {
            getPreferenceScreen().removePreference(unlockCategory);
        }

        if (widgetCalendar != null)
        {
            // The widget categories are editable only in the tablet layout, which matches when
            // WidgetConfigActivity offers its OK item.
            widgetCalendar.setEnabled(SeriesMateApp.isTabletLayout());
        }
        if (widgetShows != null)
        {
            widgetShows.setEnabled(SeriesMateApp.isTabletLayout());
        }
    }
}
