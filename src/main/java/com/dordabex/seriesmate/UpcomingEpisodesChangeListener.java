/*
 * Last step of the upcoming-episodes chain: on the first change of the pending episode results, it
 * passes them to the caller's callback kept by UpcomingShowsCallback, then removes itself so it
 * fires once.
 */
package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.trakt.entities.Episode;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

class UpcomingEpisodesChangeListener implements RealmChangeListener<RealmResults<Episode>> {
    final UpcomingEpisodesListenerRegistration registration;

    UpcomingEpisodesChangeListener(UpcomingEpisodesListenerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onChange(RealmResults<Episode> element) {
        registration.task.upcoming.callback.onResults(element);
        registration.results.removeChangeListener(this);
    }
}
