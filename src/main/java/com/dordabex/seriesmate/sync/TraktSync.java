/*
 * Pushes a user's changes to shows, seasons and episodes to Trakt for ratings, collection, watch
 * history and watchlist. Each toggle or convenience method picks ADD or REMOVE from the item's
 * current local state and wraps the target in a list, which is empty for the whole show. It then
 * calls the matching export method, which opens the intro screen when nobody is logged in and
 * otherwise hands the list to TraktApi with a per-feature callback. That callback writes the local
 * change in a Realm transaction and then calls showSyncResult to build the snackbar. Two factory
 * methods build local Episode and Season objects from TMDB data.
 */
package com.dordabex.seriesmate.sync;

import android.app.Activity;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.entities.TmdbEpisode;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.sync.callback.ValueListener;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class TraktSync {
    /**
     * The item's user rating must already be set locally. A Season or Episode is sent on its own,
     * while any other item, such as the show, leaves the list empty so the whole show is rated.
     */
    public static void rateOnTrakt(final Activity activity, final Realm realm, final Show show, final TraktItem traktItem,
                                   final ValueListener valueListener) {
        List<TraktItem> items = new ArrayList<>();
        if (traktItem instanceof Season || traktItem instanceof Episode) {
            items.add(traktItem);
        }

        // A rating above zero is sent as ADD, and zero or below removes it; for example, 8 gives
        // ADD and 0 gives REMOVE.
        TraktApi.SyncType syncType = traktItem.getUserRating() > 0 ? TraktApi.SyncType.ADD : TraktApi.SyncType.REMOVE;
        exportRatings(activity, realm, show, items, syncType, valueListener);
    }

    public static void exportRatings(Activity activity, Realm realm, Show show, List<TraktItem> items, TraktApi.SyncType type,
                                     ValueListener callback) {
        // Without a login nothing is sent and the listener is never called; the intro screen is
        // opened instead.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        // The same items list goes to both the API and the callback, and the callback may add the
        // show to it before the snackbar is built.
        TraktApi.getInstance().exportEpisodesOrSeasonRatingsToTrakt(show, items, type, new RatingSyncCallback(realm, items, show, activity, callback, type));
    }

    /**
     * Builds a local Episode from a TMDB episode, copying in the show ids and the name passed by
     * the caller.
     */
    public static Episode createEpisode(String showId, long showTmdbId, long showTvdbId, String name, TmdbEpisode tmdbEpisode) {
        Episode episode = new Episode();
        episode.setShowId(showId);
        episode.setShowTmdbId(showTmdbId);
        episode.setShowTvdbId(showTvdbId);
        episode.setShowName(name);
        // The Trakt id is the negated TMDB id; for example, TMDB id 4521 gives Trakt id -4521.
        episode.getIds().setTrakt(-tmdbEpisode.getId());
        episode.getIds().setTmdb(tmdbEpisode.getId());
        episode.setOverview(tmdbEpisode.getOverview());
        episode.setTitle(tmdbEpisode.getName());
        episode.setNumber(tmdbEpisode.getEpisodeNumber());
        episode.setSeason(tmdbEpisode.getSeasonNumber());
        episode.setTmdbRating(tmdbEpisode.getVoteAverage());
        episode.setTmdbvotes(tmdbEpisode.getVoteCount());
        episode.updateDates();
        episode.updatePrimaryKey();
        // The air date is optional; without it the first-aired timestamp stays unset.
        if (tmdbEpisode.getAirDate() != null) {
            episode.setFirstAiredTimeStamp(tmdbEpisode.getAirDate().getMillis());
        }
        return episode;
    }

    /**
     * Builds a local Season for the show from a TMDB season, storing the show's Trakt id as a
     * string.
     */
    public static Season createSeason(Show show, TmdbSeason tmdbSeason) {
        Season season = new Season();
        season.setShowId(String.valueOf(show.getIds().getTrakt()));
        season.setShowTmdbId(show.getIds().getTmdb());
        season.setShowTvdbId(show.getIds().getTvdb());
        season.setShowName(show.getTitle());
        // For example, season number 3 gives the title "Season 3".
        season.setTitle("Season " + tmdbSeason.getSeasonNumber());
        // A zero episode count falls back to the size of the episodes list; for example, a count
        // of 0 with 10 listed episodes gives 10.
        if (tmdbSeason.getEpisodeCount() == 0) {
            season.setEpisodeCount(tmdbSeason.getEpisodes().size());
        } else {
            season.setEpisodeCount(tmdbSeason.getEpisodeCount());
        }
        season.setNumber(tmdbSeason.getSeasonNumber());
        // The Trakt id is the negated TMDB id, as in createEpisode.
        season.getIds().setTrakt(-tmdbSeason.getId());
        season.getIds().setTmdb(tmdbSeason.getId());
        // Both the first-aired millis and the year come from the air date, and both stay unset
        // when it is missing.
        if (tmdbSeason.getAirDate() != null) {
            season.setFirstAired(tmdbSeason.getAirDate().getMillis());
            season.setYear(tmdbSeason.getAirDate().getYear());
        }
        season.updateDates();
        season.updatePrimaryKey();
        return season;
    }

    /**
     * Builds the snackbar text for a finished sync. Callbacks pass the same list they exported,
     * which the rating and watchlist transactions may already have extended with the show.
     */
    static void showSyncResult(Activity activity, Values.DATASOURCE dataSource, boolean success, Show show,
                               List<TraktItem> traktItems, TraktApi.SyncType type) {
        String message;
        if (!success) {
            message = activity.getString(R.string.error);
            // The offline message takes precedence over the generic error text.
            if (!NetworkUtils.isConnected(activity)) {
                message = activity.getString(R.string.error_internet);
            }
        } else {
            message = activity.getString(R.string.success);

            String itemText;
            int rating;
            // Only the first item supplies the label and the rating, even when several items were
            // sent.
            if (!traktItems.isEmpty()) {
                TraktItem traktItem = traktItems.get(0);
                // An episode's label puts its season and episode number pair before the title,
                // while other items use the title alone.
                if (traktItem instanceof Episode) {
                    Episode episode = (Episode) traktItem;
                    itemText = activity.getString(
                            R.string.list_episode_with_number,
                            UiUtils.formatPair(episode.getSeason(), episode.getNumber()),
                            traktItem.getTitle());
                } else {
                    itemText = traktItem.getTitle();
                }
                // One item gives the show title followed by the item label. Several items, or the
                // show itself, give only the show title; a count appears in the plural message.
                if (traktItems.size() == 1 && traktItem != show) {
                    itemText = show.getTitle() + " " + itemText;
                } else {
                    itemText = show.getTitle();
                }
                // When the list holds only the show, as after a whole-show rating, this is the
                // show's own rating.
                rating = traktItem.getUserRating();
            } else {
                // This branch is reached for whole-show collection and history syncs, whose
                // transactions leave the list empty.
                itemText = show.getTitle();
                rating = show.getUserRating();
            }

            // The wording depends on sync type and data source; any combination not listed keeps
            // the plain success text set above.
            switch (type) {
                case ADD: {
                    switch (dataSource) {
                        case RATED:
                            // RATED is the only case that passes the rating as a format argument,
                            // and it never uses a plural form.
                            message = activity.getString(R.string.success_rate, itemText, rating);
                            break;
                        case WATCHLIST:
                            // More than one item selects the plural text with the count; for
                            // example, three episodes give the count 3 and the show title. One
                            // item, or none, uses the singular text.
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_watchlist_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_watchlist, itemText);
                            break;
                        case WATCHEDLIST:
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_watch_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_watch, itemText);
                            break;
                        case COLLECTION:
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_collect_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_collect, itemText);
                            break;
                    }
                    break;
                }
                case REMOVE: {
                    switch (dataSource) {
                        case RATED:
                            // Unrating needs only the label, not a rating value.
                            message = activity.getString(R.string.success_unrate, itemText);
                            break;
                        case WATCHLIST:
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_unwatchlist_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_unwatchlist, itemText);
                            break;
                        case WATCHEDLIST:
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_unwatch_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_unwatch, itemText);
                            break;
                        case COLLECTION:
                            message = traktItems.size() > 1 ?
                                    activity.getString(R.string.success_uncollect_episodes, traktItems.size(), itemText) :
                                    activity.getString(R.string.success_uncollect, itemText);
                            break;
                    }
                    break;
                }
            }
        }

        // The snackbar is shown for success and failure alike.
        UiUtils.showSnackbar(activity, message, null);
    }

    /**
     * This is the whole-show collection change: the empty list makes CollectionRealmTransaction
     * update the show itself.
     */
    public static void exportShowCollection(Activity activity, Realm realm, Show show, TraktApi.SyncType type,
                                            ValueListener callback) {
        exportCollection(activity, realm, show, new ArrayList<>(), type, callback);
    }

    /**
     * Wraps a single item in a fresh list for exportCollection.
     */
    public static void exportCollectionItem(Activity activity, Realm realm, Show show, TraktItem item,
                                            TraktApi.SyncType type, ValueListener callback) {
        List<TraktItem> items = new ArrayList<>();
        items.add(item);
        exportCollection(activity, realm, show, items, type, callback);
    }

    public static void toggleCollection(Activity activity, Realm realm, Show show, TraktItem item,
                                        ValueListener valueListener) {
        // Flips the current local state: an item already in the collection is removed, and any
        // other is added.
        TraktApi.SyncType syncType = item.isInCollection() ? TraktApi.SyncType.REMOVE : TraktApi.SyncType.ADD;
        exportCollectionItem(activity, realm, show, item, syncType, valueListener);
    }

    public static void exportCollection(Activity activity, Realm realm, Show show, List<TraktItem> items, TraktApi.SyncType type,
                                        ValueListener callback) {
        // Uses the same login gate as exportRatings.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        // The list is shared with CollectionSyncCallback, which reads it again when the reply
        // arrives.
        TraktApi.getInstance().exportEpisodesCollectionToTrakt(show, items, type, new CollectionSyncCallback(realm, items, show, type, callback, activity));
    }

    public static void exportShowHistory(Activity activity, Realm realm, Show show, TraktApi.SyncType type,
                                         ValueListener callback) {
        // showResult is true so the user sees a snackbar; only the rating path exports history
        // silently.
        exportHistory(activity, realm, show, new ArrayList<>(), type, callback, true);
    }

    public static void exportHistoryItem(Activity activity, Realm realm, Show show, TraktItem item, TraktApi.SyncType type,
                                         ValueListener callback) {
        List<TraktItem> items = new ArrayList<>();
        items.add(item);
        exportHistory(activity, realm, show, items, type, callback, true);
    }

    public static void toggleHistory(Activity activity, Realm realm, Show show, TraktItem item,
                                     ValueListener valueListener) {
        // Watched items are removed from history, and unwatched ones are added.
        TraktApi.SyncType syncType = item.isInWatchedlist() ? TraktApi.SyncType.REMOVE : TraktApi.SyncType.ADD;
        exportHistoryItem(activity, realm, show, item, syncType, valueListener);
    }

    /**
     * showResult false suppresses the snackbar, while the listener, when not null, still receives
     * the result.
     */
    public static void exportHistory(Activity activity, Realm realm, Show show, List<TraktItem> items, TraktApi.SyncType type,
                                     ValueListener callback, boolean showResult) {
        // Uses the same login gate as the other exports.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        TraktApi.getInstance().exportEpisodesHistoryToTrakt(show, items, type, new HistorySyncCallback(realm, items, show, type, callback, showResult, activity));
    }

    public static void toggleWatchlistItem(Activity activity, Realm realm, Show show, TraktItem item,
                                           ValueListener valueListener) {
        List<TraktItem> items = new ArrayList<>();
        items.add(item);
        // This uses isInWatchlist, the watchlist flag, which is separate from the isInWatchedlist
        // flag used for history.
        TraktApi.SyncType type = item.isInWatchlist() ? TraktApi.SyncType.REMOVE : TraktApi.SyncType.ADD;
        exportWatchlist(activity, realm, show, items, type, valueListener);
    }

    /**
     * Toggles the whole show on the watchlist, deciding from the show's own flag and sending an
     * empty list.
     */
    public static void toggleShowWatchlist(Activity activity, Realm realm, Show show, ValueListener valueListener) {
        TraktApi.SyncType type = show.isInWatchlist() ? TraktApi.SyncType.REMOVE : TraktApi.SyncType.ADD;
        exportWatchlist(activity, realm, show, new ArrayList<>(), type, valueListener);
    }

    public static void exportWatchlist(Activity activity, Realm realm, Show show,
                                       List<TraktItem> items, TraktApi.SyncType type, ValueListener callback) {
        // Uses the same login gate as the other exports.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        TraktApi.getInstance().exportEpisodesOrSeasonWatchlistToTrakt(show, items, type, new WatchlistSyncCallback(realm, items, show, type, callback, activity));
    }
}
