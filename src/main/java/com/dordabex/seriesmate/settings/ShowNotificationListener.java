/*
 * Stores a show's notification flag when its switch on NotificationsSettingsFragment changes. It
 * runs ShowNotificationRealmCallback in a write transaction on the Realm that fragment opens and
 * closes.
 */
package com.dordabex.seriesmate.settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.dordabex.apihelper.api.trakt.entities.Show;

import io.realm.Realm;

class ShowNotificationListener implements Preference.OnPreferenceChangeListener {

    final Realm realm;
    final Show show;
    final SwitchPreference preference;

    ShowNotificationListener(NotificationsSettingsFragment fragment, Realm defaultRealm, Show realmShow,
                             SwitchPreference showPreference) {
        realm = defaultRealm;
        show = realmShow;
        preference = showPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the switch store its new state after the transaction commits.
        realm.executeTransaction(new ShowNotificationRealmCallback(this));
        return true;
    }
}
