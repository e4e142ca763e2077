/*
 * Stores a custom list's visibility when its switch in ManageCustomListsFragment is toggled. It
 * runs CustomListRealmCallback in a write transaction on the Realm that fragment opened, and that
 * callback reads the three fields.
 */
package com.dordabex.seriesmate.settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.event.RefreshEvent;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

class CustomListPreferenceListener implements Preference.OnPreferenceChangeListener {

    final Realm realm;
    final SwitchPreference preference;
    final CustomList customList;

    CustomListPreferenceListener(ManageCustomListsFragment fragment, Realm defaultRealm, SwitchPreference listPreference,
                                 CustomList list) {
        realm = defaultRealm;
        preference = listPreference;
        customList = list;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // executeTransaction runs the callback on this thread and commits, so the hidden flag is
        // stored before the refresh event rebuilds the switches from Realm.
        realm.executeTransaction(new CustomListRealmCallback(this));
        // Posted after executeTransaction returns. ManageCustomListsFragment rebuilds all list switches when
        // it receives this.
        EventBus.getDefault().post(new RefreshEvent());
        return true;
    }
}
