/*
 * Refreshes both the watched and the collected state of stored seasons or episodes from their
 * progress rows, in one write transaction. The task's items choose the rows: each is matched by
 * primary key and skipped if not stored, and null items means every season or episode in the
 * database. Keys are "wp" or "cp" plus the show id, season and, for episodes, the episode number.
 * Item kinds other than SEASON and EPISODE change nothing.
 */
package com.dordabex.seriesmate;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.EpisodeProgress;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.SeasonProgress;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.utils.Logger;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

class UpdateSeasonsAndEpisodesTransaction implements Realm.Transaction {
    final UpdateSeasonsAndEpisodesTask task;

    UpdateSeasonsAndEpisodesTransaction(UpdateSeasonsAndEpisodesTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm t) {
        // The item kind selects exactly one of the two branches below.
        if (task.item == Values.ITEM.SEASON) {
            Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress: Seasons");

            List<Season> seasons = new ArrayList<>();
            // Null items selects every season, while an empty list selects none.
            if (task.items != null) {
                for (TraktItem item : task.items) {
                    RealmQuery<Season> seasonQuery = t.where(Season.class);
                    seasonQuery.equalTo("id", item.getPrimaryKey());
                    Season season = seasonQuery.findFirst();
                    if (season != null) {
                        seasons.add(season);
                    }
                }
            } else {
                RealmQuery<Season> seasonQuery = t.where(Season.class);
                RealmResults<Season> seasonResults = seasonQuery.findAll();
                // The live results take the place of the list and are iterated the same way.
                seasons = seasonResults;
            }

            for (Season season : seasons) {
                RealmQuery<SeasonProgress> watchedProgressQuery = t.where(SeasonProgress.class);
                // For show id "abc", season 2, this looks up "wpabcs2" and then "cpabcs2".
                watchedProgressQuery.equalTo("id", "wp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress watchedProgress = watchedProgressQuery.findFirst();
                if (watchedProgress != null && watchedProgress.getCompleted() > 0) {
                    season.setInWatchedlist(true);
                    season.setCompleted(watchedProgress.getCompleted());
                } else {
                    season.setInWatchedlist(false);
                    season.setCompleted(0);
                }
                // Completed above 0 sets each flag and count, otherwise both are cleared. Aired
                // episodes are copied from each progress row found, so when both rows exist, the
                // collected value, written second, is the one kept.
                if (watchedProgress != null) {
                    season.setAiredEpisodes(watchedProgress.getAired());
                }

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
        if (task.item == Values.ITEM.EPISODE) {
            Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress: Episodes");

            List<Episode> episodes = new ArrayList<>();
            // As for seasons, null items means every stored episode.
            if (task.items != null) {
                for (TraktItem item : task.items) {
                    RealmQuery<Episode> episodeQuery = t.where(Episode.class);
                    episodeQuery.equalTo("id", item.getPrimaryKey());
                    Episode episode = episodeQuery.findFirst();
                    if (episode != null) {
                        episodes.add(episode);
                    }
                }
            } else {
                RealmQuery<Episode> episodeQuery = t.where(Episode.class);
                RealmResults<Episode> episodeResults = episodeQuery.findAll();
                episodes = episodeResults;
            }

            for (Episode episode : episodes) {
                RealmQuery<EpisodeProgress> watchedProgressQuery = t.where(EpisodeProgress.class);
                watchedProgressQuery.equalTo("id", "wp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress watchedProgress = watchedProgressQuery.findFirst();
                // An episode without a progress row keeps its flags, and an incomplete row clears
                // the flag and sets the date to the empty string. Watched and collected are
                // handled independently, so an episode can end up in either, both or neither.
                if (watchedProgress != null) {
                    if (watchedProgress.isCompleted()) {
                        episode.setInWatchedlist(true);
                        episode.setLastWatchedAt(watchedProgress.getLastWatchedAt());
                    } else {
                        episode.setInWatchedlist(false);
                        episode.setLastWatchedAt("");
                    }
                }

                RealmQuery<EpisodeProgress> collectedProgressQuery = t.where(EpisodeProgress.class);
                // Collected episode keys use the cp prefix, e.g. "cpabcs2e5".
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

            // Only a run without a source and with at least one episode posts a ProgressDataEvent,
            // naming the first episode's show; a run over several shows still names only that one.
            // The record carries just the show id.
            if (task.datasource == null && !episodes.isEmpty()) {
                SeasonRecord record = new SeasonRecord();
                record.name = episodes.get(0).getShowId(); // holds the show id
                EventBus.getDefault().post(new ProgressDataEvent(null, record));
            }
        }
    }
}
