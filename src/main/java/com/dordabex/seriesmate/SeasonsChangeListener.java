package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.trakt.entities.Season;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Delivers the registration's results to the ItemQueryTask callback, then hands itself to removeChangeListener on
 * those same results.
 */
class SeasonsChangeListener implements RealmChangeListener<RealmResults<Season>> {
    final SeasonsListenerRegistration registration;

    SeasonsChangeListener(SeasonsListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onChange(RealmResults<Season> element) {
        registration.task.callback.onResults(registration.results);
        registration.results.removeChangeListener(this);
    }
}
