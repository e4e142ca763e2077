package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.trakt.entities.Episode;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Delivers the registration's results to the ItemQueryTask callback, then hands itself to removeChangeListener on
 * those same results.
 */
class EpisodesChangeListener implements RealmChangeListener<RealmResults<Episode>> {
    final EpisodesListenerRegistration registration;

    EpisodesChangeListener(EpisodesListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onChange(RealmResults<Episode> element) {
        registration.task.callback.onResults(registration.results);
        registration.results.removeChangeListener(this);
    }
}
