/*
 * Shows the appearance settings and keeps their summaries in step with saved and newly chosen
 * values. Summaries for text size, language and default tab come from string-array resources
 * loaded once in initPreferences, first from the saved values and then from each change listener's
 * new value. Some changes have side effects: a language change applies the new locale, and
 * fullscreen or number format changes post FlagEvent(false) on the default EventBus. The
 * animations entry is removed on platforms older than Lollipop.
 */
package com.dordabex.seriesmate.settings;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.FlagEvent;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class UiSettingsFragment extends PreferenceFragmentCompat {

    private SettingsActivity activity;

    private Preference textSizePreference;
    private Preference languagePreference;
    private Preference defaultTabPreference;
    /**
     * Parallel arrays: the value at index i of textSizeValues is shown as textSizeLabels[i], so
     * both resources must keep the same length and order; the same holds for languageCodes and
     * languageLabels.
     */
    private String[] textSizeValues;
    private String[] textSizeLabels;
    private String[] languageLabels;
    private String[] languageCodes;
    /**
     * Names are indexed by slot; updateDefaultTabSummary maps stored tab values onto slots.
     */
    private String[] defaultTabNames;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment_ui);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() == null || !(getActivity() instanceof SettingsActivity)) {
            return;
        } else {
            activity = (SettingsActivity) getActivity();

        }

        initPreferences();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Pure black background for the AMOLED theme, card color otherwise
        v.setBackgroundColor((PreferenceUtils.isAmoledTheme(v.getContext())) ? Color.BLACK :
                androidx.core.content.ContextCompat.getColor(v.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return v;
    }

    /**
     * Linear, case-insensitive scan; on a match the label at the same index becomes the summary.
     * An empty value or no match leaves the summary unchanged, and since the loop does not stop,
     * the last matching entry would win.
     */
    private void updateTextSizeSummary(final String value) {
        if (textSizePreference != null && !TextUtils.isEmpty(value) && textSizeValues != null) {
            for (int i = 0; i < textSizeValues.length; i++) {
                if (textSizeValues[i].equalsIgnoreCase(value)) {
                    textSizePreference.setSummary(textSizeLabels[i]);
                }
            }
        }
    }

    /**
     * Same scan as for text size but without the empty check; a null code matches nothing, because
     * equalsIgnoreCase returns false for null.
     */
    private void updateLanguageSummary(final String code) {
        if (languagePreference != null && languageCodes != null) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].equalsIgnoreCase(code)) {
                    languagePreference.setSummary(languageLabels[i]);
                }
            }
        }
    }

    /**
     * Worked example: a stored value of 22 falls in 20-24 and reads slot 22 - 16 = 6. Any other
     * value is used unchanged as the index, so it must lie inside the names array.
     */
    private void updateDefaultTabSummary(final int index) {
        if (defaultTabPreference != null && defaultTabNames != null) {
            // Tab values 20-24 map to name slots 4-8
            defaultTabPreference.setSummary(defaultTabNames[(index >= 20 && index < 25) ? (index - 16) : index]);
        }
    }

    private void initPreferences() {

        if (activity == null) return;

        // Arrays are loaded before the summaries below are filled, since every update method reads
        // them and does nothing while they are null.
        textSizeValues = getResources().getStringArray(R.array.TextSize2);
        textSizeLabels = getResources().getStringArray(R.array.TextSize);
        languageLabels = getResources().getStringArray(R.array.languages_text);
        languageCodes = getResources().getStringArray(R.array.languages_codes);
        defaultTabNames = getResources().getStringArray(R.array.dafault_tab_names);

        textSizePreference = findPreference(activity.getString(R.string.settings_key_text_size));
        languagePreference = findPreference(activity.getString(R.string.settings_key_language));
        defaultTabPreference = findPreference(activity.getString(R.string.settings_key_default_tab));

        // Initial summaries come from the saved values, before any change listener is attached.
        updateTextSizeSummary(PreferenceUtils.getTextSize(activity));
        updateDefaultTabSummary(PreferenceUtils.getDefaultTab(activity));
        updateLanguageSummary(PreferenceUtils.getLanguage(activity));

        final Preference changeColor = findPreference(activity.getString(R.string.settings_key_theme_color));
        changeColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(IntentFactory.ColorPickerIntents.colorPickerIntent(activity));
                return true;
            }
        });

        textSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Change listeners get the new value before the preference stores it; returning
                // true lets it be saved.
                updateTextSizeSummary(newValue.toString());
                return true;
            }
        });

        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateLanguageSummary(newValue.toString());
                // The locale is applied from the new code straight after the summary update,
                // before the preference has stored the choice.
                UiUtils.setAppLocale(activity, newValue.toString(), true);
                return true;
            }
        });

        defaultTabPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // List values arrive as strings, so the value is converted to an int before the
                // slot lookup.
                updateDefaultTabSummary(PreferenceUtils.parseIntOrZero(newValue.toString()));
                return true;
            }
        });

        findPreference(activity.getString(R.string.settings_key_fullscreen)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the event is posted here; the fullscreen value itself is saved by the
                // preference after this returns true.
                EventBus.getDefault().post(new FlagEvent(false));
                return true;
            }
        });


        final Preference animations = findPreference(activity.getString(R.string.settings_key_animations));
        // Below Lollipop the animations entry is taken out of the category keyed appUi; the null
        // check skips this when the XML has no such entry.
        if (!UiUtils.isApiAtLeast(Build.VERSION_CODES.LOLLIPOP) && animations != null) {
            PreferenceCategory cat = (PreferenceCategory) findPreference("appUi");
            cat.removePreference(animations);
        }

        final ListPreference numberFormatPreference = (ListPreference) findPreference(activity.getString(R.string.settings_key_number_format));
        // The summary shows formatPair(1, 1) rather than the label of the chosen entry.
        numberFormatPreference.setSummary(UiUtils.formatPair(1, 1));
        numberFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stored first: the change listener runs before the preference saves the new value
                numberFormatPreference.setValue(newValue.toString());
                // Recomputed after setValue so the sample is formatted once the new choice is
                // stored, before FlagEvent is posted.
                numberFormatPreference.setSummary(UiUtils.formatPair(1, 1));
                EventBus.getDefault().post(new FlagEvent(false));
                return true;
            }
        });

    }
}
