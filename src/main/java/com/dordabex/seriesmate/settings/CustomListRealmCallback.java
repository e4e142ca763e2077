package com.dordabex.seriesmate.settings;

import io.realm.Realm;

class CustomListRealmCallback implements Realm.Transaction {

    final CustomListPreferenceListener listener;

    CustomListRealmCallback(CustomListPreferenceListener customListPreferenceListener) {
        listener = customListPreferenceListener;
    }

    @Override
    public void execute(Realm realm) {
        // Writes only if getTitle() still equals this list's name. Otherwise the transaction changes
        // nothing.
        if (listener.preference.getTitle().equals(listener.customList.getName())) {
            listener.customList.setHidden(!listener.preference.isChecked());
        }
    }
}
