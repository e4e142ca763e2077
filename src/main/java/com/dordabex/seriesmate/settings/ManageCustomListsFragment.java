/*
 * Lists every stored custom list as a switch whose checked state means the list is hidden, plus a
 * switch that turns on sorting the lists by name. loadCustomLists rebuilds the list switches from
 * Realm. It runs at setup and again on each RefreshEvent, which the sort switch and every list
 * switch post after a change. The Realm instance is opened on the first load, shared with each
 * CustomListPreferenceListener, and closed in onDestroy.
 */
package com.dordabex.seriesmate.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.RefreshEvent;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageCustomListsFragment extends PreferenceFragmentCompat {

    /**
     * Null until setupSortToggle finds it; loadCustomLists does nothing while it is null.
     */
    private PreferenceCategory customListsCategory;
    private SettingsActivity settingsActivity;
    /** Open while the fragment lives: the list switch listeners write through it */
    private Realm defaultRealm;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_fragment_manage_custom_lists);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a SettingsActivity host, the fragment neither registers for events nor loads any
        // list.
        if (getActivity() == null || !(getActivity() instanceof SettingsActivity)) {
            return;
        }
        settingsActivity = (SettingsActivity) getActivity();

        setupSortToggle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(PreferenceUtils.isAmoledTheme(view.getContext())
                ? Color.BLACK
                : androidx.core.content.ContextCompat.getColor(view.getContext(), SeriesMateApp.resolveThemeAttribute(getActivity(), R.attr.cardViewBackgroundColor)));
        return view;
    }

    private void setupSortToggle() {
        if (settingsActivity == null) {
            return;
        }
        // Registered before the first load, so a RefreshEvent posted by any switch change reaches
        // onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        final SwitchPreference sortCustomListsPreference = (SwitchPreference) findPreference(settingsActivity.getString(R.string.settings_key_trakt_sort_custom_lists));
        customListsCategory = (PreferenceCategory) findPreference(settingsActivity.getString(R.string.settings_key_visibility_per_custom_list));

        sortCustomListsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the switch stores newValue, so !isChecked() is
                // the new state. It is saved before RefreshEvent makes loadCustomLists read it.
                PreferenceUtils.setTraktSortCustomLists(settingsActivity, !sortCustomListsPreference.isChecked());
                EventBus.getDefault().post(new RefreshEvent());
                // The switch is set to the new state here, and again by the framework after true
                // is returned, so both agree.
                sortCustomListsPreference.setChecked(!sortCustomListsPreference.isChecked());
                return true;
            }
        });

        loadCustomLists();
    }

    public void loadCustomLists() {
        if (customListsCategory == null) {
            return;
        }

        // Old switches are cleared first, so each rebuild holds exactly one switch per stored
        // list.
        customListsCategory.removeAll();
        if (defaultRealm == null) {
            defaultRealm = Realm.getDefaultInstance();
        }

        List<CustomList> customLists;
        // Sorted mode orders by the name field ascending; otherwise findAll() returns the lists in
        // Realm's default order.
        if (PreferenceUtils.isTraktSortCustomLists(SeriesMateApp.getAppContext())) {
            RealmQuery<CustomList> customListRealmQuery = defaultRealm.where(CustomList.class);
            customListRealmQuery.sort("name", Sort.ASCENDING);
            customLists = customListRealmQuery.findAll();
        } else {
            customLists = defaultRealm.where(CustomList.class).findAll();
        }

        for (final CustomList customList : customLists) {
            SwitchPreference listPreference = new SwitchPreference(settingsActivity);
            // Checked means hidden, matching CustomListRealmCallback. That callback writes hidden
            // = !isChecked() inside the change listener, where isChecked() is still the old state.
            listPreference.setChecked(customList.isHidden());
            listPreference.setTitle(customList.getName());
            listPreference.setOnPreferenceChangeListener(new CustomListPreferenceListener(this, defaultRealm, listPreference, customList));
            customListsCategory.addPreference(listPreference);
        }

        // An empty category is taken off the screen, and a later load that finds lists adds it
        // back.
        if (customListsCategory != null && customListsCategory.getPreferenceCount() == 0) {
            getPreferenceScreen().removePreference(customListsCategory);
        } else {
            getPreferenceScreen().addPreference(customListsCategory);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (defaultRealm != null) {
            defaultRealm.close();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // update custom lists
        loadCustomLists();
    }
}
