/*
 * Shows the miscellaneous settings screen loaded from XML and wires its entries to actions: an
 * about dialog, a store page, a licences screen and a privacy page opened in a tinted browser
 * view. The host activity is captured in onCreate and every handler uses it, so nothing is wired
 * when the fragment is hosted by anything other than SettingsActivity. onCreateView only picks the
 * background colour from the current theme.
 */
package com.dordabex.seriesmate.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

public class OthersSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Host activity cast once in onCreate; it stays null when the host is not a SettingsActivity,
     * which makes initPreferences return before touching any preference.
     */
    private SettingsActivity activity;


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment_others);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wiring happens after super.onCreate, because PreferenceFragmentCompat.onCreate calls
        // onCreatePreferences and inflates the XML there, so findPreference below can see the
        // entries.
        if (getActivity() == null || !(getActivity() instanceof SettingsActivity)) {
            return;
        } else {
            activity = (SettingsActivity) getActivity();

        }

        initPreferences();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Pure black background for the AMOLED theme, card color otherwise
        v.setBackgroundColor((PreferenceUtils.isAmoledTheme(v.getContext())) ? Color.BLACK :
                androidx.core.content.ContextCompat.getColor(v.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return v;
    }

    private void initPreferences() {
        if (activity == null) return;
        Preference about = findPreference(activity.getString(R.string.settings_key_about));
        // Returning true marks the click as consumed, so the preference does no default handling
        // of its own.
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.settings_about);
                builder.setMessage(R.string.others_about);
                // The close button has no listener; AlertDialog dismisses itself when any of its
                // buttons is pressed.
                builder.setNeutralButton(R.string.close, null);
                builder.show();
                return true;
            }
        });
        Preference rate = findPreference(activity.getString(R.string.settings_key_rate));
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                IntentFactory.ExternalAppLinks.openMarketPage(activity);
                return true;
            }
        });

        Preference version = findPreference(activity.getString(R.string.settings_key_about));
        // Version lookup is best effort: if the package lookup throws, the exception is dropped
        // and the summary keeps whatever the XML gave it.
        try {
            String installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            version.setSummary(activity.getString(R.string.app_name) + " " + installedVersion);
        } catch (Exception e) {
        }

        Preference openSourceLicenses = findPreference(activity.getString(R.string.settings_key_open_souce_licenses));
        openSourceLicenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Explicit intent to the licences screen, started from the fragment rather than
                // the activity.
                Intent intent = new Intent(activity, LicencesActivity.class);
                startActivity(intent);
                return true;
            }
        });

        final Preference privacyPolicy = findPreference(activity.getString(R.string.settings_privacy_policy));
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The page is tinted with the primary colour read at click time, so a theme colour
                // change since the screen opened is picked up.
                IntentFactory.openUrl(activity, "http://privacy-policy.example/", ThemeColorUtils.getPrimaryColor(activity));
                return true;
            }
        });

    }
}
