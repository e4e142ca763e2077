/*
 * Root page of the settings screen. It inflates the main preference XML and gives the five
 * category entries tinted icons and click handlers; four push sub-pages through
 * SettingsActivity.showFragment, and feedback opens an email. A BillingManager created here starts
 * purchases from the unlock entries. onPurchasesChanged stores purchases through PurchaseSync and
 * re-runs updateUnlockPreferences, which a back-stack listener also re-runs on every push and pop
 * of a sub-page. Setup happens only when the host is a SettingsActivity.
 */
package com.dordabex.seriesmate.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.dordabex.seriesmate.AppConstants;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.billing.BillingManager;
import com.dordabex.seriesmate.billing.PurchaseSync;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.List;

public class MainSettingsFragment extends PreferenceFragmentCompat implements BillingManager.BillingListener {

    /**
     * Null when the host is not a SettingsActivity; setupPreferences and updateUnlockPreferences
     * check it and then do nothing.
     */
    private SettingsActivity settingsActivity;
    /**
     * Created in setupPreferences and released in onDestroy; the unlock entries' click handlers
     * use it to launch purchases.
     */
    private BillingManager billingManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already called onCreatePreferences, so the preferences exist when
        // setupPreferences looks them up.
        if (getActivity() == null || !(getActivity() instanceof SettingsActivity)) {
            return;
        }
        settingsActivity = (SettingsActivity) getActivity();

        setupPreferences();
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            // Guarded because setupPreferences never creates the manager when the host is not a
            // SettingsActivity.
            billingManager.destroy();
        }
        super.onDestroy();
    }

    private void setupPreferences() {
        if (settingsActivity == null) {
            return;
        }
        billingManager = new BillingManager(settingsActivity, this);

        // These five keys must exist in settings_fragment, because the results are dereferenced
        // below without null checks.
        final Preference uiPreference = findPreference(settingsActivity.getString(R.string.settings_user_interface_category));
        final Preference traktPreference = findPreference(settingsActivity.getString(R.string.traktv));
        final Preference othersPreference = findPreference(settingsActivity.getString(R.string.settings_other_category));
        final Preference feedbackPreference = findPreference(settingsActivity.getString(R.string.settings_feedback_category));
        final Preference notificationsPreference = findPreference(settingsActivity.getString(R.string.settings_notifications));

        if (settingsActivity.getIntent() != null) {
            settingsActivity.getIntent().getBooleanExtra("open_promo_code", false);
            // Resets the extra on the activity's intent to false, so any later read of that intent
            // gets false.
            settingsActivity.getIntent().putExtra("open_promo_code", false);
        }

        // The theme attribute fabSheetIconColor resolves to a color resource, then to an int, and
        // all five icons are tinted with it.
        int accentColor = androidx.core.content.ContextCompat.getColor(settingsActivity,
                SeriesMateApp.resolveThemeAttribute(settingsActivity, R.attr.fabSheetIconColor));
        uiPreference.setIcon(UiUtils.tintDrawable(settingsActivity, R.drawable.ic_person_white_24px, accentColor));
        traktPreference.setIcon(UiUtils.tintDrawable(settingsActivity, R.drawable.ic_sync_white_24px, accentColor));
        notificationsPreference.setIcon(UiUtils.tintDrawable(settingsActivity, R.drawable.ic_notifications_white_24px, accentColor));
        othersPreference.setIcon(UiUtils.tintDrawable(settingsActivity, R.drawable.ic_info_outline_white_24px, accentColor));
        feedbackPreference.setIcon(UiUtils.tintDrawable(settingsActivity, R.drawable.ic_contact_mail_white_24px, accentColor));

        uiPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The string from getTitle() becomes the title showFragment pushes, so the toolbar
                // matches the clicked entry.
                settingsActivity.showFragment(new UiSettingsFragment(), uiPreference.getTitle().toString());
                return true;
            }
        });

        traktPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                settingsActivity.showFragment(new SyncSettingsFragment(), traktPreference.getTitle().toString());
                return true;
            }
        });

        notificationsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                settingsActivity.showFragment(new NotificationsSettingsFragment(), notificationsPreference.getTitle().toString());
                return true;
            }
        });

        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Feedback opens an email through IntentFactory and pushes no page, so no title is
                // added to the activity's title list.
                IntentFactory.sendFeedbackEmail(settingsActivity);
                return true;
            }
        });

        othersPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                settingsActivity.showFragment(new OthersSettingsFragment(), othersPreference.getTitle().toString());
                return true;
            }
        });

        // getFragmentManager() returns the manager holding this fragment, the same one
        // showFragment pushes onto, so this fires on every push and pop of a sub-page.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back-stack changes can arrive while this fragment is not attached; the refresh
                // is skipped then.
                if (settingsActivity == null || !isAdded() || isDetached()) {
                    return;
                }
                updateUnlockPreferences();
            }
        });
        // Runs once at setup, so the unlock category is right before any back-stack change or
        // purchase update.
        updateUnlockPreferences();
    }

    /**
     * Reattaches the purchase handlers and trims the unlock category. The remove-ads entry goes
     * when cards are disabled, the unlock-all entry goes on a tablet layout, and the category goes
     * once it is empty. Every part is null-checked because an earlier call may already have
     * removed it. Example: on a tablet with cards disabled, the first call removes both entries
     * and then the category, and later calls find nothing to change.
     */
    private void updateUnlockPreferences() {
        if (settingsActivity == null) {
            return;
        }
        PreferenceCategory unlockCategory = (PreferenceCategory) findPreference(settingsActivity.getString(R.string.settings_key_unlock_features));
        Preference removeAdsPreference = findPreference(settingsActivity.getString(R.string.settings_key_remove_ads));
        Preference unlockAllPreference = findPreference(settingsActivity.getString(R.string.settings_key_unlock_all));

        if (removeAdsPreference != null) {
            removeAdsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The "inapp" type marks a one-time product rather than a subscription.
                    billingManager.launchPurchase(AppConstants.adsProductId, "inapp");
                    return true;
                }
            });
        }
        if (unlockAllPreference != null) {
            unlockAllPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    billingManager.launchPurchase(AppConstants.extraFeaturesProductId, "inapp");
                    return true;
                }
            });
        }

        if (!SeriesMateApp.isCardsEnabled() && unlockCategory != null && removeAdsPreference != null) {
            unlockCategory.removePreference(removeAdsPreference);
        }
        if (SeriesMateApp.isTabletLayout() && unlockCategory != null && unlockAllPreference != null) {
            unlockCategory.removePreference(unlockAllPreference);
        }

        if (unlockCategory != null && unlockCategory.getPreferenceCount() == 0) {
            // This method never adds the category back, so it stays off the screen even if the
            // conditions change later.
            getPreferenceScreen().removePreference(unlockCategory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Black on the AMOLED theme; otherwise the color the theme gives cardViewBackgroundColor.
        // The other settings pages use the same rule.
        view.setBackgroundColor(PreferenceUtils.isAmoledTheme(view.getContext())
                ? Color.BLACK
                : androidx.core.content.ContextCompat.getColor(view.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return view;
    }

    /**
     * Nothing happens when billing connects; the page is refreshed only through
     * onPurchasesChanged.
     */
    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchasesChanged(List<Purchase> purchases) {
        // Purchases are stored first, so updateUnlockPreferences runs after the purchase state is
        // saved.
        PurchaseSync.applyPurchases(purchases);
        updateUnlockPreferences();
    }
}
