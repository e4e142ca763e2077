/*
 * Shows the sync settings for the Trakt account and drives the actions behind them: signing in or
 * opening the profile, a full resync, background sync scheduling and custom list management. The
 * fragment registers with the default EventBus while wiring the preferences and unregisters in
 * onDestroy; in between, BooleanEvent and ResetEvent both redraw the sign-in entry on the main
 * thread. Login state is read from the DatabaseManager singleton at click time, so each click
 * follows the current session.
 */
package com.dordabex.seriesmate.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.event.BooleanEvent;
import com.dordabex.seriesmate.event.ResetEvent;
import com.dordabex.seriesmate.jobs.SyncJobFactory;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Host activity cast in onCreate; null when the host is not a SettingsActivity, in which case
     * no preference is wired and the bus is not joined.
     */
    private SettingsActivity activity;
    /**
     * Kept as a field because refreshTraktSummary rewrites it after bus events, long after
     * initPreferences has finished.
     */
    private Preference traktSignInPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment_sync);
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


    private void initPreferences() {
        if (activity == null) return;

        // Registration happens only once a SettingsActivity host exists, because the event
        // handlers call refreshTraktSummary, which needs activity for its strings.
        EventBus.getDefault().register(this);

        traktSignInPreference = findPreference(activity.getString(R.string.settings_key_trakt_signin));

        final Preference forceSyncPreference = findPreference(activity.getString(R.string.settings_key_trakt_force_sync));
        final Preference backgroundSyncPreference = findPreference(activity.getString(R.string.settings_key_trakt_background_sync));
        final Preference manageListsPreference = findPreference(activity.getString(R.string.settings_key_trakt_manage_custom_lists));

        traktSignInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Signed-in users go to their profile and others to the intro flow; the profile is
                // started through the activity and the intro through the fragment.
                if (DatabaseManager.getInstance().isLoggedIn()) {
                    Intent signinIntent = IntentFactory.profileIntent(activity);
                    activity.startActivity(signinIntent);
                } else {
                    Intent signinIntent = IntentFactory.introIntent(activity);
                    startActivity(signinIntent);
                }
                return true;
            }
        });

        forceSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A full resync when logged in; otherwise the same intro flow as the sign-in entry
                // is started instead.
                if (DatabaseManager.getInstance().isLoggedIn()) {
                    Toast.makeText(activity, activity.getString(R.string.sync_in_progress), Toast.LENGTH_SHORT).show();
                    // A Realm instance is opened just for the wipe and closed right after it, so
                    // it is not held past this click.
                    Realm realm = Realm.getDefaultInstance();
                    DatabaseManager.getInstance().deleteAllRecords(realm);
                    realm.close();
                    // Order matters here: local records are wiped, the shows sync time is set to
                    // now and the stored Trakt last activities are reset, and only then is the
                    // updater restarted, so the new run sees the reset state.
                    PreferenceUtils.setLastShowsSync(SeriesMateApp.getAppContext(), System.currentTimeMillis());
                    TraktPreferences.resetLastActivities(activity);
                    TraktUpdaterManager.getInstance().restartSync();
                } else {
                    Intent signinIntent = IntentFactory.introIntent(activity);
                    startActivity(signinIntent);
                }
                return true;
            }
        });

        backgroundSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the stored flag at click time and picks the branch from its current value.
                // Any dispatcher exception is logged, and the click still counts as handled.
                try {
                    // A new dispatcher is built on each click over the Google Play driver;
                    // mustSchedule throws instead of returning a result code when scheduling
                    // fails, which ends in the catch below.
                    FirebaseJobDispatcher mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(SeriesMateApp.getAppContext()));
                    if (PreferenceUtils.isTraktBackgroundSync(SeriesMateApp.getAppContext())) {
                        mFirebaseJobDispatcher.mustSchedule(SyncJobFactory.create(mFirebaseJobDispatcher));
                    } else {
                        // cancelAll cancels every job this dispatcher manages, not only the sync
                        // job.
                        mFirebaseJobDispatcher.cancelAll();
                    }
                } catch (Exception e) {
                    Logger.error("SyncSettingsFragment", "background sync job update failed: " + e.getMessage());
                }
                return true;
            }
        });

        manageListsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The list screen is pushed through the host activity, labelled with this
                // preference's title.
                activity.showFragment(new ManageCustomListsFragment(), manageListsPreference.getTitle().toString());
                return true;
            }
        });

        refreshTraktSummary();
    }

    /**
     * With stored settings the title becomes the signed-in username, with none it reads as the
     * sign-in prompt; the summary is the service name in both branches.
     */
    private void refreshTraktSummary() {

        if (DatabaseManager.getInstance().getSettings() != null) {
            traktSignInPreference.setTitle(DatabaseManager.getInstance().getSettings().getUser().getUsername());
            traktSignInPreference.setSummary(activity.getString(R.string.traktv));

        } else {
            traktSignInPreference.setTitle(activity.getString(R.string.sign_in));
            traktSignInPreference.setSummary(activity.getString(R.string.traktv));
        }
    }

    @Override
    public void onDestroy() {
        // Balances the register call in initPreferences so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted, so the handlers may
     * update preference views directly; both event types cause the same redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BooleanEvent event) {
        refreshTraktSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetEvent event) {
        refreshTraktSummary();
    }
}
