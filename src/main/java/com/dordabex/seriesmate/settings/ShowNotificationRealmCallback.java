/*
 * Realm transaction that stores a show's notification flag, then reschedules episode
 * notifications.
 */
package com.dordabex.seriesmate.settings;

import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.notifications.NotificationsHelper;

import io.realm.Realm;

class ShowNotificationRealmCallback implements Realm.Transaction {

    final ShowNotificationListener listener;

    ShowNotificationRealmCallback(ShowNotificationListener showNotificationListener) {
        listener = showNotificationListener;
    }

    @Override
    public void execute(Realm realm) {
        // Runs during onPreferenceChange, before the switch stores its new value, so !isChecked()
        // is the new state: going from unchecked to checked stores true.
        listener.show.setNotifications(!listener.preference.isChecked());
        NotificationsHelper.scheduleEpisodesNotifications(SeriesMateApp.getAppContext());
    }
}
