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

/**
 * Refreshes one show's season and episode rows from either its watched or its collected progress,
 * as task.progress selects; the other kind is left as it is.
 */
class UpdateProgressTransaction implements Realm.Transaction {
    final UpdateProgressTask task;

    UpdateProgressTransaction(UpdateProgressTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm t) {
        // record.notes is only logged; record.name is the show id that both queries use.
        Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress seasons for show: " + task.record.notes);
        RealmQuery<Season> seasonQuery = t.P0(Season.class);
        seasonQuery.o("showId", task.record.name); // holds the show id
        RealmResults<Season> results = seasonQuery.v();
        for (Season season : results) {
            if(task.progress == Values.PROGRESS.WATCHED) {
                RealmQuery<SeasonProgress> watchedProgressQuery = t.P0(SeasonProgress.class);
                watchedProgressQuery.o("id", "wp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress watchedProgress = watchedProgressQuery.z();
                // Same rule as UpdateSeasonsAndEpisodesTransaction: at least one completed episode
                // sets the flag, otherwise the flag and count are cleared.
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
            if (task.progress == Values.PROGRESS.COLLECTED) {
                RealmQuery<SeasonProgress> collectedProgressQuery = t.P0(SeasonProgress.class);
                collectedProgressQuery.o("id", "cp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress collectedProgress = collectedProgressQuery.z();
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
        RealmQuery<Episode> episodeQuery = t.P0(Episode.class);
        episodeQuery.o("showId", task.record.name); // holds the show id
        RealmResults<Episode> episodeResults = episodeQuery.v();
        for(Episode episode : episodeResults) {
            if(task.progress == Values.PROGRESS.WATCHED) {
                RealmQuery<EpisodeProgress> watchedProgressQuery = t.P0(EpisodeProgress.class);
                watchedProgressQuery.o("id", "wp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress watchedProgress = watchedProgressQuery.z();
                // Episodes without a progress record are left untouched.
                if (watchedProgress != null) {
                    if (watchedProgress.isCompleted()) {
                        episode.setInWatchedlist(true);
                        episode.setLastWatchedAt(watchedProgress.getLastWatchedAt());
                    } else {
                        episode.setInWatchedlist(false);
                        episode.setLastWatchedAt("");
                    }
                }
            }
            if (task.progress == Values.PROGRESS.COLLECTED) {
                RealmQuery<EpisodeProgress> collectedProgressQuery = t.P0(EpisodeProgress.class);
                collectedProgressQuery.o("id", "cp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress collectedProgress = collectedProgressQuery.z();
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
        // Any progress value other than COLLECTED is reported as WATCHED.
        EventBus.c().k(new ProgressUpdateEvent(task.progress == Values.PROGRESS.COLLECTED ? Values.PROGRESS.COLLECTED : Values.PROGRESS.WATCHED, task.record));
    }
}
