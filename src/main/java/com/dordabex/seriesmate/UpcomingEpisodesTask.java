/*
 * Second stage of getUpcomingEpisodesAsync. From the active shows it builds one episode query that
 * ORs, per show, the show id, the air-date window and the preference restrictions, then runs it
 * asynchronously, sorted by first-aired time. Loaded results go to the caller's callback at once;
 * otherwise they go through an UpcomingEpisodesListenerRegistration, with an
 * UpcomingEpisodesTimeoutTask 150 ms later.
 */
package com.dordabex.seriesmate;

import android.text.TextUtils;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.utils.ThreadUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

class UpcomingEpisodesTask implements Runnable {
    final UpcomingShowsCallback upcoming;
    final RealmResults shows;

    UpcomingEpisodesTask(UpcomingShowsCallback upcoming, RealmResults shows) {
        this.upcoming = upcoming;
        this.shows = shows;
    }

    @Override
    public void run() {
        DateTime now = new DateTime();
        // The window runs from now minus fromDays to now plus toDays; fromDays 0 and toDays 14
        // cover the next two weeks.
        final BaseDateTime end = now.plusDays(upcoming.toDays);
        final BaseDateTime start = now.minusDays(upcoming.fromDays);

        List<Show> copy = new ArrayList<>();
        copy.addAll(shows);

        RealmQuery<Episode> upcomingQuery = upcoming.realm.where(Episode.class);
        boolean hasShow = false;
        for(int i = 0; i < copy.size(); i ++) {
            Show show = copy.get(i);
            if (show.isHiddenCalendar() || TextUtils.isEmpty(show.getPrimaryKey())) {
                continue;
            }
            // or() goes only between show terms, so the first kept show opens the chain. Shows
            // hidden from the calendar or lacking a primary key are left out.
            if(hasShow) {
                upcomingQuery.or();
            }
            hasShow = true;
            upcomingQuery.equalTo("showId", show.getPrimaryKey());
            upcomingQuery.between("firstAiredTimestamp", start.getMillis(), end.getMillis());
            upcoming.outer.applyRestrictions(upcomingQuery, upcoming.filter);
        }
        // With no show left the query would match every episode; an empty date range matches none.
        if (!hasShow) {
            upcomingQuery.between("firstAiredTimestamp", 0L, -1L);
        }
        try {
            // An exception while starting the query is swallowed, and the callback is then never
            // called.
            final RealmResults<Episode> result = upcomingQuery.findAllSortedAsync("firstAiredTimestamp", upcoming.sortOrder);
            if (result.isLoaded()) {
                upcoming.callback.onResults(result);
            } else {
                ThreadUtils.runOnMainThread(new UpcomingEpisodesListenerRegistration(this, result));
                ThreadUtils.runOnMainThreadDelayed(new UpcomingEpisodesTimeoutTask(result), 150);
            }
        } catch (Exception e) {

        }
    }
}
