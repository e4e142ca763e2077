/*
 * Rewrites the watched or collected state of one show's stored seasons and episodes from their
 * progress rows inside a Realm write transaction, then posts a ProgressUpdateEvent. The show id
 * comes from record.name. Progress rows are found by "wp" (watched) or "cp" (collected) plus the
 * show id, season and episode. For each row, only the branch matching the task's progress runs.
 */
package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.EpisodeProgress;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.SeasonProgress;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.utils.Logger;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

class UpdateProgressTransaction implements Realm.Transaction {
    final UpdateProgressTask task;

    UpdateProgressTransaction(UpdateProgressTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm t) {
        // record.notes is only logged.
        Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress seasons for show: " + task.record.notes);
        RealmQuery<Season> seasonQuery = t.where(Season.class);
        seasonQuery.equalTo("showId", task.record.name); // holds the show id
        // Every season of the show is updated, specials included.
        RealmResults<Season> results = seasonQuery.findAll();
        for (Season season : results) {
            if(task.progress == Values.PROGRESS.WATCHED) {
                // Season keys read "wp" + showId + "s" + number, e.g. "wpabcs2" for show id "abc",
                // season 2. A row with completed above 0 sets the flag and count; a missing row or
                // a zero count clears both. Aired episodes are copied only when a row exists.
                RealmQuery<SeasonProgress> watchedProgressQuery = t.where(SeasonProgress.class);
                watchedProgressQuery.equalTo("id", "wp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress watchedProgress = watchedProgressQuery.findFirst();
                if (watchedProgress != null && watchedProgress.getCompleted() > 0) {
                    season.setInWatchedlist(true);
                    season.setCompleted(watchedProgress.getCompleted());
                } else {
                    season.setInWatchedlist(false);
                    season.setCompleted(0);
                }
                if(watchedProgress != null) {
                    season.setAiredEpisodes(watchedProgress.getAired());
                }
            }
            // Mirrors the watched branch, with the cp prefix and the collection flag and count.
            if (task.progress == Values.PROGRESS.COLLECTED) {
                RealmQuery<SeasonProgress> collectedProgressQuery = t.where(SeasonProgress.class);
                collectedProgressQuery.equalTo("id", "cp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress collectedProgress = collectedProgressQuery.findFirst();
                if (collectedProgress != null && collectedProgress.getCompleted() > 0) {
                    season.setInCollection(true);
                    season.setCollected(collectedProgress.getCompleted());
                } else {
                    season.setInCollection(false);
                    season.setCollected(0);
                }
                if (collectedProgress != null) {
                    season.setAiredEpisodes(collectedProgress.getAired());
                }
            }
        }

        Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress episodes for show: " + task.record.notes);
        RealmQuery<Episode> episodeQuery = t.where(Episode.class);
        episodeQuery.equalTo("showId", task.record.name); // holds the show id
        RealmResults<Episode> episodeResults = episodeQuery.findAll();
        for(Episode episode : episodeResults) {
            if(task.progress == Values.PROGRESS.WATCHED) {
                // Episode keys add "e" + number, e.g. "wpabcs2e5". An episode without a progress
                // row is left unchanged; an incomplete one loses its flag.
                RealmQuery<EpisodeProgress> watchedProgressQuery = t.where(EpisodeProgress.class);
                watchedProgressQuery.equalTo("id", "wp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress watchedProgress = watchedProgressQuery.findFirst();
                if (watchedProgress != null) {
                    if (watchedProgress.isCompleted()) {
                        episode.setInWatchedlist(true);
                        episode.setLastWatchedAt(watchedProgress.getLastWatchedAt());
                    } else {
                        episode.setInWatchedlist(false);
                        // An empty string, not null, marks the missing watch date.
                        episode.setLastWatchedAt("");
                    }
                }
            }
            if (task.progress == Values.PROGRESS.COLLECTED) {
                RealmQuery<EpisodeProgress> collectedProgressQuery = t.where(EpisodeProgress.class);
                collectedProgressQuery.equalTo("id", "cp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress collectedProgress = collectedProgressQuery.findFirst();
                if (collectedProgress != null) {
                    if (collectedProgress.isCompleted()) {
                        episode.setInCollection(true);
                        episode.setCollectedAt(collectedProgress.getCollectedAt());
                    } else {
                        episode.setInCollection(false);
                        episode.setCollectedAt("");
                    }
                }
            }
        }
        // Posted from inside the transaction body, before Realm commits it; any progress other
        // than COLLECTED is reported as WATCHED.
        EventBus.getDefault().post(new ProgressUpdateEvent(task.progress == Values.PROGRESS.COLLECTED ? Values.PROGRESS.COLLECTED : Values.PROGRESS.WATCHED, task.record));
    }
}
