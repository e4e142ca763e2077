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

/**
 * Copies stored season and episode progress onto the Season and Episode rows of the saved items,
 * or onto every row when items is null.
 */
class UpdateSeasonsAndEpisodesTransaction implements Realm.Transaction {
    final UpdateSeasonsAndEpisodesTask task;

    UpdateSeasonsAndEpisodesTransaction(UpdateSeasonsAndEpisodesTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm t) {
        if (task.item == Values.ITEM.SEASON) {
            Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress: Seasons");

            List<Season> seasons = new ArrayList<>();
            if (task.items != null) {
                for (TraktItem item : task.items) {
                    // Items with no stored copy are skipped.
                    RealmQuery<Season> seasonQuery = t.P0(Season.class);
                    seasonQuery.o("id", item.getPrimaryKey());
                    Season season = seasonQuery.z();
                    if (season != null) {
                        seasons.add(season);
                    }
                }
            } else {
                RealmQuery<Season> seasonQuery = t.P0(Season.class);
                RealmResults<Season> seasonResults = seasonQuery.v();
                seasons = seasonResults;
            }

            for (Season season : seasons) {
                RealmQuery<SeasonProgress> watchedProgressQuery = t.P0(SeasonProgress.class);
                watchedProgressQuery.o("id", "wp" + season.getShowId() + "s" + season.getNumber());
                SeasonProgress watchedProgress = watchedProgressQuery.z();
                // A season counts as watched only with at least one completed episode. A missing
                // progress record clears both the flag and the count.
                if (watchedProgress != null && watchedProgress.getCompleted() > 0) {
                    season.setInWatchedlist(true);
                    season.setCompleted(watchedProgress.getCompleted());
                } else {
                    season.setInWatchedlist(false);
                    season.setCompleted(0);
                }
                if (watchedProgress != null) {
                    season.setAiredEpisodes(watchedProgress.getAired());
                }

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
                    // When both records exist, the collected aired count overwrites the watched
                    // one.
                    season.setAiredEpisodes(collectedProgress.getAired());
                }
            }
        }
        if (task.item == Values.ITEM.EPISODE) {
            Logger.debug("DatabaseManager", "updateSeasonsAndEpisodesProgress: Episodes");

            List<Episode> episodes = new ArrayList<>();
            if (task.items != null) {
                for (TraktItem item : task.items) {
                    RealmQuery<Episode> episodeQuery = t.P0(Episode.class);
                    episodeQuery.o("id", item.getPrimaryKey());
                    Episode episode = episodeQuery.z();
                    if (episode != null) {
                        episodes.add(episode);
                    }
                }
            } else {
                RealmQuery<Episode> episodeQuery = t.P0(Episode.class);
                RealmResults<Episode> episodeResults = episodeQuery.v();
                episodes = episodeResults;
            }

            for (Episode episode : episodes) {
                RealmQuery<EpisodeProgress> watchedProgressQuery = t.P0(EpisodeProgress.class);
                watchedProgressQuery.o("id", "wp" + episode.getShowId() + "s" + episode.getSeason() + "e" + episode.getNumber());
                EpisodeProgress watchedProgress = watchedProgressQuery.z();
                // Episodes without a progress record keep their flags and dates. An incomplete
                // record clears the flag and sets the date to an empty string.
                if (watchedProgress != null) {
                    if (watchedProgress.isCompleted()) {
                        episode.setInWatchedlist(true);
                        episode.setLastWatchedAt(watchedProgress.getLastWatchedAt());
                    } else {
                        episode.setInWatchedlist(false);
                        episode.setLastWatchedAt("");
                    }
                }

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

            // The event is posted only when datasource is null, with record.name carrying the
            // first episode's show id.
            if (task.datasource == null && !episodes.isEmpty()) {
                SeasonRecord record = new SeasonRecord();
                record.name = episodes.get(0).getShowId(); // holds the show id
                EventBus.c().k(new ProgressDataEvent(null, record));
            }
        }
    }
}
