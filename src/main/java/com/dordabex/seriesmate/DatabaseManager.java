/*
 * Keeps a Realm store of shows, seasons, episodes and their progress in step with incoming list
 * data, and answers the queries built on it. Writes go through writeItems, which can first clear a
 * source's flags, then merges each item into its stored copy through saveItem inside one async
 * transaction, and finally calls onItemsSaved to post an event and start progress updates or a
 * full sync. Reads either return plain lists built on the caller's Realm or hand query tasks to
 * ThreadUtils, which deliver RealmResults through ResultsCallback. Progress rows are keyed "wp"
 * (watched) or "cp" (collected) plus the show id, and episode ids read showId + "s" + season + "e"
 * + number.
 */
package com.dordabex.seriesmate;

import android.text.TextUtils;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.apihelper.api.trakt.entities.Airs;
import com.dordabex.apihelper.api.trakt.entities.Banner;
import com.dordabex.apihelper.api.trakt.entities.Clearart;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.EpisodeProgress;
import com.dordabex.apihelper.api.trakt.entities.Fanart;
import com.dordabex.apihelper.api.trakt.entities.Ids;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Logo;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.NextEpisode;
import com.dordabex.apihelper.api.trakt.entities.Poster;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.SeasonProgress;
import com.dordabex.apihelper.api.trakt.entities.Settings;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.Thumb;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.apihelper.api.trakt.entities.Translation;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.model.ProgressRecord;
import com.dordabex.seriesmate.model.SeasonRecord;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ShowComparators;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * One shared instance comes from getInstance. It holds only the settings object; every query and
 * write works either on the Realm passed in or on a default instance the method opens itself.
 */
public class DatabaseManager {
    /**
     * volatile makes a published instance visible across threads; getInstance creates it lazily.
     */
    private static volatile DatabaseManager instance = null;

    /**
     * Set through setSettings and read through getSettings; nothing in this class writes it to
     * Realm.
     */
    private Settings settings;

    /**
     * Concatenates each season's episodes in the order getSeasons returns the seasons, so the
     * specials season (number 0), when shown, comes last. The same sortOrder orders both seasons
     * and episodes: with ASCENDING and seasons 1 and 2 of three episodes each, the list runs s1e1
     * to s1e3, then s2e1 to s2e3.
     */
    private List<TraktItem> collectShowEpisodes(Realm realm, Show show, Sort sortOrder) {
        List<TraktItem> list = new ArrayList<>();
        List<TraktItem> seasons = getShowSeasons(realm, show, sortOrder);
        for (int i = 0; i < seasons.size(); i ++) {
            Season season = (Season) seasons.get(i);
            list.addAll(getSeasonEpisodes(realm, show.getPrimaryKey(), season.getNumber(), sortOrder));
        }
        return list;
    }

    /**
     * Maps a data source to the boolean field that marks membership; RATED maps to the favourites
     * flag, and any other source yields null.
     */
    final String getFlagField(Values.DATASOURCE source) {
        switch(source) {
            case WATCHEDLIST: return "isInWatchedlist";
            case WATCHLIST: return "isInWatchlist";
            case COLLECTION: return "isInCollection";
            case RATED: return "isInFavorites";
        }
        return null;
    }

    /**
     * Resets one source's flag on every stored item of the given type, so after writeItems saves
     * the new list, items missing from it no longer carry the flag. RATED also resets the user
     * rating to 0. The items are managed, so the caller must be inside a write transaction.
     */
    private void clearFlags(Realm transaction, Values.DATASOURCE source, Values.ITEM type) {
        // A null source has no flag to clear, so nothing is touched.
        if(source == null) {
            return;
        }

        // The items are read through the same transaction, so the setters below change the stored
        // rows directly.
        List<TraktItem> items = getItemsWithFlag(transaction, type, source);
        switch(source) {
            case WATCHEDLIST:
                for(TraktItem item : items) {
                    item.setInWatchedlist(false);
                }
                break;
            case WATCHLIST:
                for(TraktItem item : items) {
                    item.setInWatchlist(false);
                }
                break;
            case COLLECTION:
                for(TraktItem item : items) {
                    item.setInCollection(false);
                }
                break;
            case RATED:
                for(TraktItem item : items) {
                    item.setInFavorites(false);
                    item.setUserRating(0);
                }
                break;
        }
    }

    /**
     * Runs after every writeItems transaction, whether it committed or failed. Each non-null
     * source posts a DataSourceEvent; RATED and any other source stop there.
     */
    private void onItemsSaved(Values.DATASOURCE source, Values.ITEM type, List<TraktItem> data) {
        if(source != null) {
            EventBus.getDefault().post(new DataSourceEvent(source));
        }
        if(source == Values.DATASOURCE.WATCHEDLIST
                || source == Values.DATASOURCE.WATCHLIST
                || source == Values.DATASOURCE.COLLECTION) {
            // Season and episode writes only need their progress fields refreshed, which runs on a
            // background thread; show writes trigger a full sync instead.
            if(type == Values.ITEM.EPISODE || type == Values.ITEM.SEASON) {
                updateProgressInBackground(source, type, data);
            } else if(type == Values.ITEM.SHOW) {
                // With a sync already IN_PROGRESS the status is set to PENDING instead of starting
                // a second one; startFullSync(false) runs only when no sync is in progress.
                if(PreferenceUtils.getSyncStatus() == TraktUpdaterManager.SyncStatus.IN_PROGRESS) {
                    PreferenceUtils.setSyncStatus(TraktUpdaterManager.SyncStatus.PENDING);
                    Logger.debug("DatabaseManager", "Sync already in progress");
                } else {
                    TraktUpdaterManager.getInstance().startFullSync(false);
                }
            }
        }
    }

    /**
     * Each call starts a new thread, and the task opens its own Realm there, since a Realm
     * instance may only be used on the thread that opened it.
     */
    private void updateProgressInBackground(final Values.DATASOURCE source, final Values.ITEM type, final List<TraktItem> data) {
        new Thread(new UpdateSeasonsAndEpisodesTask(this, type, data, source)).start();
    }

    /**
     * Appends the preference filter to the query as one AND'ed group and returns the same query
     * object, so callers may ignore the return value; null preferences leave the query untouched.
     * The preference getters are used as they stand, each one switching a fixed condition on or
     * off.
     */
    final RealmQuery applyRestrictions(RealmQuery queryable, ShowPreferences preferences) {
        if(preferences == null) { return queryable; }

        try {
            queryable.beginGroup();
            // Null or empty search text adds no title condition; otherwise the title must contain
            // it, ignoring case.
            if(!TextUtils.isEmpty(preferences.getSearchText())) {
                queryable.contains("title", preferences.getSearchText(), Case.INSENSITIVE);
            }

            // Show / hide watched / collected
            if(!preferences.isVisible()) {
                // The filter type comes from the preference name; if the label lookup throws,
                // WATCHED stays, so percentageWatched is tested. The blocks below repeat the same
                // lookup and fallback.
                TraktItemsFragment.FilterType filterType = TraktItemsFragment.FilterType.WATCHED;
                try {
                    filterType = TraktItemsFragment.FilterType.fromLabel(SeriesMateApp.getAppContext(), preferences.getName());
                } catch (Exception ignore) {}
                // COLLECTED tests percentageCollected, every other type percentageWatched; the
                // group pairs a not-100 test with an at-100 test that also excludes the ended and
                // canceled statuses.
                if(filterType == TraktItemsFragment.FilterType.COLLECTED) {
                    queryable.beginGroup();
                    queryable.notEqualTo("percentageCollected", 100d);
                    queryable.or();
                    queryable.equalTo("percentageCollected", 100d);
                    queryable.notEqualTo("status", "ended");
                    queryable.notEqualTo("status", "canceled");
                    queryable.endGroup();
                } else {
                    queryable.beginGroup();
                    queryable.notEqualTo("percentageWatched", 100d);
                    queryable.or();
                    queryable.equalTo("percentageWatched", 100d);
                    queryable.notEqualTo("status", "ended");
                    queryable.notEqualTo("status", "canceled");
                    queryable.endGroup();
                }
            }

            // getCached is a Boolean: null adds no condition, and only an explicit false excludes
            // items at 100 percent of the chosen field.
            if(preferences.getCached() != null && !preferences.getCached()) {
                TraktItemsFragment.FilterType filterType = TraktItemsFragment.FilterType.WATCHED;
                try {
                    filterType = TraktItemsFragment.FilterType.fromLabel(SeriesMateApp.getAppContext(), preferences.getName());
                } catch (Exception ignore) {}
                if(filterType == TraktItemsFragment.FilterType.COLLECTED) {
                    queryable.notEqualTo("percentageCollected", 100d);
                } else {
                    queryable.notEqualTo("percentageWatched", 100d);
                }
            }

            // When not pinned, only items at exactly 100 percent of the chosen field remain.
            if(!preferences.isPinned()) {
                TraktItemsFragment.FilterType filterType = TraktItemsFragment.FilterType.WATCHED;
                try {
                    filterType = TraktItemsFragment.FilterType.fromLabel(SeriesMateApp.getAppContext(), preferences.getName());
                } catch (Exception ignore) {}
                if(filterType == TraktItemsFragment.FilterType.COLLECTED) {
                    queryable.equalTo("percentageCollected", 100d);
                } else {
                    queryable.equalTo("percentageWatched", 100d);
                }
            }

            // Unlike the blocks above, this one acts when the flag is true, dropping items at 100
            // percent.
            if(preferences.isDismissed()) {
                TraktItemsFragment.FilterType filterType = TraktItemsFragment.FilterType.WATCHED;
                try {
                    filterType = TraktItemsFragment.FilterType.fromLabel(SeriesMateApp.getAppContext(), preferences.getName());
                } catch (Exception ignore) {}
                if(filterType == TraktItemsFragment.FilterType.COLLECTED) {
                    queryable.notEqualTo("percentageCollected", 100d);
                } else {
                    queryable.notEqualTo("percentageWatched", 100d);
                }
            }

            // Show / hide ended shows
            if(!preferences.isSynced()) {
                queryable.notEqualTo("status", "ended");
                queryable.notEqualTo("status", "canceled");
            }

            // Show / hide returning series
            if(!preferences.isCollected()) {
                queryable.notEqualTo("status", "returning series");
            }

            if(!preferences.isNotifications()) {
                queryable.notEqualTo("isInWatchedlist", true);
            }

            // With isWatched false, only items whose mUserRating is below 1, such as the 0 that
            // clearFlags writes, remain.
            if(!preferences.isWatched()) {
                queryable.lessThan("mUserRating", 1);
            }

            // isCheckedIn false removes collected items, while isSubscribed false keeps only
            // collected ones; when both are false, no item can match.
            if(!preferences.isCheckedIn()) {
                queryable.notEqualTo("isInCollection", true);
            }

            if(!preferences.isSubscribed()) {
                queryable.equalTo("isInCollection", true);
            }

            queryable.endGroup();
        } catch(Exception e) {
            // A failure is only logged; the query is returned with the conditions added before the
            // exception.
            Logger.error("DatabaseManager", "Error applying restrictions: " + e.getMessage());
        }

        return queryable;
    }

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Returns a new ArrayList of the matching shows, so callers may add to it, as
     * getUpcomingEpisodes does. Any source other than the three listed throws
     * IllegalArgumentException.
     */
    public List<Show> getShowsInProgress(Realm transaction, Values.DATASOURCE source) {
        if(source != Values.DATASOURCE.WATCHEDLIST && source != Values.DATASOURCE.COLLECTION
                && source != Values.DATASOURCE.WATCHLIST) {
            throw new IllegalArgumentException("getShowsInProgressSync: only supports WATCHEDLIST, WATCHLIST or COLLECTION");
        }
        List<Show> list = new ArrayList<>();
        if(source == Values.DATASOURCE.WATCHEDLIST) {
            RealmQuery<Show> watched = transaction.where(Show.class);
            watched.equalTo("isInWatchedlist", true);
            // Watched shows come newest first by lastWatchedAtTimestamp, and collected ones by
            // collectedAtTimestamp; watchlist shows are left in Realm's unsorted order.
            list.addAll(watched.findAllSorted("lastWatchedAtTimestamp", Sort.DESCENDING));
        } else if(source == Values.DATASOURCE.COLLECTION) {
            RealmQuery<Show> collected = transaction.where(Show.class);
            collected.equalTo("isInCollection", true);
            list.addAll(collected.findAllSorted("collectedAtTimestamp", Sort.DESCENDING));
        } else if(source == Values.DATASOURCE.WATCHLIST) {
            RealmQuery<Show> watchlist = transaction.where(Show.class);
            watchlist.equalTo("isInWatchlist", true);
            list.addAll(watchlist.findAll());
        }
        return list;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Logged in means a non-empty access token is stored; a null or empty token both count as
     * logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(TraktPreferences.getAccessTokenPreference(SeriesMateApp.getAppContext()));
    }

    /**
     * progress.title is used as the show id and progress.progress as the season number. The result
     * is true only when total is positive and at least that many episodes are stored: total 10
     * with 10 or 12 stored gives true, while total 10 with 9 stored, or total 0, gives false.
     */
    public boolean hasEnoughEpisodes(Realm transaction, ProgressRecord progress) {
        List<TraktItem> list = getSeasonEpisodes(transaction, progress.title, progress.progress, Sort.ASCENDING);
        if(list != null && !list.isEmpty() && list.size() >= progress.total && progress.total > 0) {
            return true;
        }
        return false;
    }

    /**
     * season.name is used as the show id. The count comes from getSeasons, which includes the
     * specials season unless specials are hidden, so the same stored data can pass or fail
     * depending on that preference. For count 3, three stored seasons pass and two fail; a count
     * of 0 always fails.
     */
    public boolean hasEnoughSeasons(Realm transaction, SeasonRecord season) {
        List<TraktItem> list = getSeasons(transaction, season.name, Sort.ASCENDING);
        if(list != null && !list.isEmpty() && list.size() >= season.count && season.count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the images' primary key from the item, then copies them in an async transaction. A
     * non-null callback gets true after a commit, and false when the transaction fails or when
     * scheduling it throws; it always receives the same images object.
     */
    public void saveImages(final Realm transaction, TraktItem item, final Images images, final ImageLoader.ImagesCallback callback) {
        try {
            images.updatePrimaryKey(item);
            transaction.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(images);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    if(callback != null) {
                        callback.onImagesLoaded(true, images);
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if(callback != null) {
                        callback.onImagesLoaded(false, images);
                    }
                }
            });
        } catch(Exception e) {
            if(callback != null) {
                callback.onImagesLoaded(false, images);
            }
            Logger.error("DatabaseManager", "saveImages failed: " + e.getMessage());
        }
    }

    /**
     * persist is false, so an item already stored only has its flag and date changed on the stored
     * copy, while an item not yet stored is still handed to insertOrUpdate.
     */
    public void addToCollection(Realm transaction, List<TraktItem> items, Values.ITEM type) {
        // Clears existing collection flags
        writeItems(true, transaction, false, items, Values.DATASOURCE.COLLECTION, type);
    }

    /**
     * clearExisting is true, so every stored item of this type loses its favourite flag and rating
     * first, and the given list becomes the whole set of favourites of that type.
     */
    public void addToFavorites(Realm transaction, List<TraktItem> items, Values.ITEM type) {
        // Clears existing rated flags
        writeItems(true, transaction, false, items, Values.DATASOURCE.RATED, type);
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void addToWatchedlist(Realm transaction, List<TraktItem> items, Values.ITEM type) {
        // Clears existing watched flags
        writeItems(true, transaction, false, items, Values.DATASOURCE.WATCHEDLIST, type);
    }

    public void addToWatchlist(Realm transaction, List<TraktItem> items, Values.ITEM type) {
        // Clears existing watch list flags
        writeItems(true, transaction, false, items, Values.DATASOURCE.WATCHLIST, type);
    }

    /**
     * Updates the progress of the seasons and episodes of a show in the background.
     */
    public void updateProgress(Values.PROGRESS progress, SeasonRecord record) {
        // Each call starts a new thread running UpdateProgressTask, which opens its own Realm on
        // it.
        new Thread(new UpdateProgressTask(this, record, progress)).start();
    }

    public void updateUpcomingEpisodes() {
        // shows at 100% whose next episode has aired are set to 99.5%,
        // then the progress of all the shows at 99.5% is recalculated
        Realm transaction = null;
        try {
            // Opens its own default instance, closed in finally, so no Realm from the caller is
            // used.
            transaction = Realm.getDefaultInstance();
            Logger.debug("DatabaseManager", "updateUpcomingEpisodes");
            RealmQuery<Show> showQuery = transaction.where(Show.class);
            showQuery.equalTo("percentageWatched", 100d);
            RealmResults<Show> shows = showQuery.findAll();
            Logger.debug("DatabaseManager", "updateUpcomingEpisodes -> shows: " + shows.size());
            // Each show at 100 percent is checked against its next episode from getNextEpisode
            // with WATCHED progress; shows without a next episode are skipped.
            for(final Show show : shows) {
                Episode nextEpisode = getNextEpisode(transaction, Values.PROGRESS.WATCHED, show.getPrimaryKey());
                if(nextEpisode == null) {
                    continue;
                }
                final DateTime dateTime = DateTimeUtils.getAirDateTime(show, nextEpisode.getFirstAiredTimeStamp());
                // The air time is built from the show and the episode's first-aired timestamp; an
                // episode already marked watched leaves the show at 100.
                if(!nextEpisode.isInWatchedlist() && DateTimeUtils.isInPast(dateTime)) {
                    // Mark the show as not fully watched anymore
                    Logger.debug("DatabaseManager", "updateUpcomingEpisodes -> episode is aired: " + nextEpisode.getTitle());
                    transaction.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            show.setPercentageWatched(99.5d);
                        }
                    });
                }
            }
            // Re-queried after the first pass, so both the shows just marked and any already at
            // 99.5 are recomputed.
            RealmQuery<Show> showQueryNew = transaction.where(Show.class);
            showQueryNew.equalTo("percentageWatched", 99.5d);
            RealmResults<Show> showsNew = showQueryNew.findAll();
            Logger.debug("DatabaseManager", "updateUpcomingEpisodes -> shows with 99.5 progress: " + showsNew.size());
            for(final Show show : showsNew) {
                RealmQuery<Progress> progressQuery = transaction.where(Progress.class);
                // The watched progress row is keyed "wp" plus the show id.
                progressQuery.equalTo("primaryKey", "wp" + show.getPrimaryKey());
                final Progress progress = progressQuery.findFirst();

                final Episode nextEpisode = getNextEpisode(transaction, Values.PROGRESS.WATCHED, show.getPrimaryKey());

                // With no next episode, the stored counts are used as they are: completed 9 and
                // aired 10 give 90 percent. With no progress row, the show stays at 99.5.
                if(nextEpisode == null) {
                    if (progress != null) {
                        transaction.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                show.setPercentageWatched(((double) progress.getCompleted() / (double) progress.getAired()) * 100d);
                            }
                        });
                    }
                    continue;
                }

                final DateTime dateTime = DateTimeUtils.getAirDateTime(show, nextEpisode.getFirstAiredTimeStamp());
                // If the next episode has aired, aired is raised by one before dividing: completed
                // 9 and aired 10 become 9/11, about 81.8 percent; otherwise 9/10 gives 90. The
                // progress row changes in the same transaction as the show.
                transaction.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (progress != null) {
                            if (!DateTimeUtils.isInPast(dateTime)) {
                                show.setPercentageWatched(((double) progress.getCompleted() / (double) progress.getAired()) * 100d);
                            } else {
                                // One more episode has aired
                                progress.setAired(progress.getAired() + 1);
                                show.setPercentageWatched(((double) progress.getCompleted() / (double) progress.getAired()) * 100d);
                            }
                        }
                    }
                });
            }
        } catch(Exception e) {
            // An exception stops the remaining shows; the per-show transactions already committed
            // stay.
            Logger.error("DatabaseManager", "error updateUpcomingEpisodes: " + e.getMessage());
        } finally {
            if(transaction != null) {
                transaction.close();
            }
        }
    }

    /**
     * Merges one item into the store inside the caller's write transaction. The primary key and
     * dates are refreshed first, because the lookup below matches on that key. An item whose type
     * is not SHOW, SEASON or EPISODE finds no stored copy and is not written.
     */
    public void saveItem(Realm transaction, boolean persist, TraktItem item, Values.DATASOURCE source) {
        item.updatePrimaryKey();
        item.updateDates();

        Values.ITEM type = UiUtils.getItemType(item);
        TraktItem existing = null;

        switch(type) {
            case SHOW: {
                Show show = (Show) item;
                // Genres are joined only when the formatted text is empty: ["Drama", "Crime"]
                // becomes "Drama, Crime".
                if(!show.getGenres().isEmpty() && TextUtils.isEmpty(show.getFormattedGenres())) {
                    show.setFormattedGenres(TextUtils.join(", ", show.getGenres()));
                }

                RealmQuery<Show> showQuery = transaction.where(Show.class);
                // The stored copy is matched on its "id" field against the freshly updated primary
                // key.
                showQuery.equalTo("id", item.getPrimaryKey());
                existing = showQuery.findFirst();
                break;
            }
            case SEASON: {
                RealmQuery<Season> seasonQuery = transaction.where(Season.class);
                seasonQuery.equalTo("id", item.getPrimaryKey());
                existing = seasonQuery.findFirst();
                break;
            }
            case EPISODE: {
                RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
                episodeQuery.equalTo("id", item.getPrimaryKey());
                existing = episodeQuery.findFirst();
                break;
            }
        }

        if(existing != null) {
            // The database already contains the item
            if (source != null) {
                // The source marks the stored copy; the watchlist and favourite flags follow the
                // item, so a removal or an unrating stays. Its date is replaced only when the
                // incoming item carries one, so a missing date never erases a stored one.
                switch (source) {
                    case WATCHEDLIST: {
                        if(item.getLastWatchedAt() != null) {
                            existing.setLastWatchedAt(item.getLastWatchedAt());
                        }
                        existing.setInWatchedlist(true);
                        break;
                    }
                    case WATCHLIST: {
                        if(item.getListedAt() != null) {
                            existing.setListedAt(item.getListedAt());
                        }
                        existing.setInWatchlist(item.isInWatchlist());
                        break;
                    }
                    case RATED: {
                        if(item.getRatedAt() != null) {
                            existing.setRatedAt(item.getRatedAt());
                        }
                        existing.setInFavorites(item.isInFavorites());
                        // The rating is copied along with the favourite flag, so an incoming
                        // rating of 0 resets the stored one.
                        existing.setUserRating(item.getUserRating());
                        break;
                    }
                    case COLLECTION: {
                        if(item.getCollectedAt() != null) {
                            existing.setCollectedAt(item.getCollectedAt());
                        }
                        existing.setInCollection(true);
                        break;
                    }
                }
            }

            // Copy flags to data item
            item.setInWatchedlist(existing.isInWatchedlist());
            // Copying back keeps a later insertOrUpdate of the item from overwriting the stored
            // flags, rating and dates with whatever the incoming item carried.
            item.setInWatchlist(existing.isInWatchlist());
            item.setInCollection(existing.isInCollection());
            item.setInFavorites(existing.isInFavorites());
            item.setUserRating(existing.getUserRating());
            item.setListedAt(existing.getListedAt());
            item.setLastWatchedAt(existing.getLastWatchedAt());
            item.setCollectedAt(existing.getCollectedAt());
            item.setRatedAt(existing.getRatedAt());
            // With persist false, only the flag and date changes on the managed copy are written;
            // with true, the whole item replaces the stored row, carrying the flags just merged.
            if(persist) {
                switch(type) {
                    case SHOW:
                        // An item whose class does not match its reported type is skipped.
                        if (item instanceof Show) {
                            transaction.insertOrUpdate((Show) item);
                        }
                        break;
                    case SEASON:
                        if (item instanceof Season) {
                            transaction.insertOrUpdate((Season) item);
                        }
                        break;
                    case EPISODE:
                        if (item instanceof Episode) {
                            transaction.insertOrUpdate((Episode) item);
                        }
                        break;
                }
            }
        } else {
            // A new item is inserted as it is, whatever persist says; the source sets no flag
            // here, so the item keeps only the flags it already carries.
            switch(type) {
                case SHOW:
                    if(item instanceof Show) {
                        transaction.insertOrUpdate((Show) item);
                    }
                    break;
                case SEASON:
                    if(item instanceof Season) {
                        transaction.insertOrUpdate((Season) item);
                    }
                    break;
                case EPISODE:
                    if(item instanceof Episode) {
                        transaction.insertOrUpdate((Episode) item);
                    }
                    break;
            }
        }
    }

    /**
     * The same as writeItems without clearing, so stored items missing from the list keep their
     * flags.
     */
    public void updateItems(Realm transaction, boolean persist, List<TraktItem> items, Values.DATASOURCE source, Values.ITEM type) {
        writeItems(false, transaction, persist, items, source, type);
    }

    /**
     * Runs the clearing and the saving in one async transaction on the given Realm, so a failure
     * rolls back both. onItemsSaved then runs from either result callback with the same list. An
     * exception thrown while scheduling is only logged, and onItemsSaved is not called.
     */
    public void writeItems(final boolean clearExisting, final Realm transaction, final boolean persist, final List<TraktItem> items, final Values.DATASOURCE source, final Values.ITEM type) {
        try {
            transaction.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Clearing first makes the list a full replacement: a watchlist of A and B
                    // saved as [B] leaves only B flagged.
                    if(clearExisting) {
                        clearFlags(realm, source, type);
                    }
                    for (TraktItem item : items) {
                        saveItem(realm, persist, item, source);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Notify listeners that new items are available
                    onItemsSaved(source, type, items);
                    Logger.error("DatabaseManager", "Items inserted in DB successfully");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    // Listeners are notified even if the write failed
                    onItemsSaved(source, type, items);
                    Logger.error("DatabaseManager", "Error inserting items in DB: " + error.getMessage());
                }
            });
        } catch(Exception e) {
            Logger.error("DatabaseManager", "Error inserting items in DB: " + e.getMessage());
        }
    }

    /**
     * Deletes every row of each listed class in one synchronous transaction, so the store is
     * either emptied entirely or, on failure, left as it was. Classes not listed keep their rows.
     */
    public void deleteAllRecords(final Realm transaction) {
        transaction.executeTransaction(
            new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(Movie.class);
                    realm.delete(Show.class);
                    realm.delete(Season.class);
                    realm.delete(Episode.class);
                    realm.delete(Progress.class);
                    realm.delete(SeasonProgress.class);
                    realm.delete(EpisodeProgress.class);
                    realm.delete(Airs.class);
                    realm.delete(Ids.class);
                    realm.delete(NextEpisode.class);
                    realm.delete(Banner.class);
                    realm.delete(Clearart.class);
                    realm.delete(Fanart.class);
                    realm.delete(CustomList.class);
                    realm.delete(Images.class);
                    realm.delete(Logo.class);
                    realm.delete(Poster.class);
                    realm.delete(Thumb.class);
                    realm.delete(Translation.class);
                }
            }
        );
    }

    /**
     * Runs on its own thread with its own Realm and a single transaction, and returns to the
     * caller at once. A show counts as unfollowed when all four flags are false and mUserRating is
     * 0.
     */
    public void deleteUnfollowedShows() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = null;
                try {
                    realm = Realm.getDefaultInstance();
                    Logger.debug("DatabaseManager", "deleteUnfollowedShows");
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmQuery<Show> showQuery = realm.where(Show.class);
                            showQuery.equalTo("isInFavorites", false);
                            showQuery.equalTo("isInWatchlist", false);
                            showQuery.equalTo("isInWatchedlist", false);
                            showQuery.equalTo("isInCollection", false);
                            showQuery.equalTo("mUserRating", 0);
                            RealmResults<Show> shows = showQuery.findAll();
                            Logger.debug("DatabaseManager", "deleteUnfollowedShows -> shows: " + shows.size());
                            for (Show show : shows) {
                                // Progress trees are removed leaf first: the episode progress of
                                // each season, then the season list, the next episode and the
                                // progress row itself. Realm does not cascade deletes, and the
                                // children are reachable only through their parent.
                                RealmQuery<Progress> watchedProgressQuery = realm.where(Progress.class);
                                watchedProgressQuery.equalTo("primaryKey", "wp" + show.getPrimaryKey());
                                Progress watchedProgress = watchedProgressQuery.findFirst();
                                if (watchedProgress != null) {
                                    for (SeasonProgress seasonProgress : watchedProgress.getSeasons()) {
                                        seasonProgress.getEpisodes().deleteAllFromRealm();
                                    }
                                    watchedProgress.getSeasons().deleteAllFromRealm();
                                    if (watchedProgress.getNextEpisode() != null) {
                                        watchedProgress.getNextEpisode().deleteFromRealm();
                                    }
                                    watchedProgress.deleteFromRealm();
                                }

                                RealmQuery<Progress> collectedProgressQuery = realm.where(Progress.class);
                                collectedProgressQuery.equalTo("primaryKey", "cp" + show.getPrimaryKey());
                                Progress collectedProgress = collectedProgressQuery.findFirst();
                                if (collectedProgress != null) {
                                    for (SeasonProgress seasonProgress : collectedProgress.getSeasons()) {
                                        seasonProgress.getEpisodes().deleteAllFromRealm();
                                    }
                                    collectedProgress.getSeasons().deleteAllFromRealm();
                                    if (collectedProgress.getNextEpisode() != null) {
                                        collectedProgress.getNextEpisode().deleteFromRealm();
                                    }
                                    collectedProgress.deleteFromRealm();
                                }

                                // Only the show's seasons and episodes that carry no flag and no
                                // rating are deleted; any that are still flagged remain after
                                // their show is gone.
                                RealmQuery<Season> seasonQuery = realm.where(Season.class);
                                seasonQuery.equalTo("showId", show.getPrimaryKey());
                                seasonQuery.equalTo("isInFavorites", false);
                                seasonQuery.equalTo("isInWatchlist", false);
                                seasonQuery.equalTo("isInWatchedlist", false);
                                seasonQuery.equalTo("isInCollection", false);
                                seasonQuery.equalTo("mUserRating", 0);
                                RealmResults<Season> seasons = seasonQuery.findAll();
                                for (Season season : seasons) {
                                    RealmQuery<Images> imagesQuery = realm.where(Images.class);
                                    // Season images are keyed show id + "s" + number, episode
                                    // images add "e" + number, and the show's own images use the
                                    // bare show id. Each image's parts are deleted before the
                                    // image itself.
                                    imagesQuery.equalTo("id", show.getPrimaryKey() + "s" + season.getNumber());
                                    RealmResults<Images> images = imagesQuery.findAll();
                                    for (Images image : images) {
                                        image.getPoster().deleteFromRealm();
                                        image.getFanart().deleteFromRealm();
                                        image.getBanner().deleteFromRealm();
                                        image.getClearart().deleteFromRealm();
                                        image.getLogo().deleteFromRealm();
                                        image.getThumb().deleteFromRealm();
                                    }
                                    images.deleteAllFromRealm();
                                }
                                seasons.deleteAllFromRealm();

                                RealmQuery<Episode> episodeQuery = realm.where(Episode.class);
                                episodeQuery.equalTo("showId", show.getPrimaryKey());
                                episodeQuery.equalTo("isInFavorites", false);
                                episodeQuery.equalTo("isInWatchlist", false);
                                episodeQuery.equalTo("isInWatchedlist", false);
                                episodeQuery.equalTo("isInCollection", false);
                                episodeQuery.equalTo("mUserRating", 0);
                                RealmResults<Episode> episodes = episodeQuery.findAll();
                                for (Episode episode : episodes) {
                                    RealmQuery<Images> imagesQuery = realm.where(Images.class);
                                    imagesQuery.equalTo("id", show.getPrimaryKey() + "s" + episode.getSeason() + "e" + episode.getNumber());
                                    RealmResults<Images> images = imagesQuery.findAll();
                                    for (Images image : images) {
                                        image.getPoster().deleteFromRealm();
                                        image.getFanart().deleteFromRealm();
                                        image.getBanner().deleteFromRealm();
                                        image.getClearart().deleteFromRealm();
                                        image.getLogo().deleteFromRealm();
                                        image.getThumb().deleteFromRealm();
                                    }
                                    images.deleteAllFromRealm();
                                }
                                episodes.deleteAllFromRealm();

                                RealmQuery<Images> imagesQuery = realm.where(Images.class);
                                imagesQuery.equalTo("id", show.getPrimaryKey());
                                RealmResults<Images> showImages = imagesQuery.findAll();
                                for (Images image : showImages) {
                                    image.getPoster().deleteFromRealm();
                                    image.getFanart().deleteFromRealm();
                                    image.getBanner().deleteFromRealm();
                                    image.getClearart().deleteFromRealm();
                                    image.getLogo().deleteFromRealm();
                                    image.getThumb().deleteFromRealm();
                                }
                                showImages.deleteAllFromRealm();
                            }
                            // The shows are deleted last, because the loop above iterates over
                            // them.
                            shows.deleteAllFromRealm();
                        }
                    });
                } catch(Exception e) {
                    // An exception cancels the whole transaction, so that run deletes nothing; the
                    // error is only logged.
                    Logger.error("DatabaseManager", "deleteUnfollowedShows error: " + e.getMessage());
                } finally {
                    if(realm != null) {
                        realm.close();
                    }
                }
                return;
            }
        }).start();
    }

    /**
     * Synchronous counterpart of getUpcomingEpisodesAsync. The window runs from fromDays before
     * now to toDays after it: fromDays 1 and toDays 7 cover yesterday to next week, at the current
     * time of day.
     */
    public List<TraktItem> getUpcomingEpisodes(Realm transaction, int fromDays, int toDays, Sort sortOrder, ShowPreferences preferences) {
        DateTime now = new DateTime();
        final BaseDateTime end = now.plusDays(toDays);
        final BaseDateTime start = now.minusDays(fromDays);

        // getShowsInProgress returns fresh lists, so adding to them leaves the store unchanged;
        // watchlist shows come first.
        List<Show> shows = getShowsInProgress(transaction, Values.DATASOURCE.WATCHLIST);
        List<Show> watchedOrCollected = getShowsInProgress(transaction, Values.DATASOURCE.WATCHEDLIST);
        watchedOrCollected.addAll(getShowsInProgress(transaction, Values.DATASOURCE.COLLECTION));
        // Watched and collected shows are added only when not already present, so the same show is
        // not queried twice.
        for(Show show : watchedOrCollected) {
            // Duplicates are spotted through Show.equals.
            if(!shows.contains(show)) {
                shows.add(show);
            }
        }

        List<TraktItem> list = new ArrayList<>();
        try {
            for(Show show : shows) {
                if(show.isHiddenCalendar()) {
                    continue;
                }
                RealmQuery<Episode> upcomingQuery = transaction.where(Episode.class);
                upcomingQuery.equalTo("showId", show.getPrimaryKey());
                upcomingQuery.between("firstAiredTimestamp", start.getMillis(), end.getMillis());
                applyRestrictions(upcomingQuery, preferences);
                list.addAll(upcomingQuery.findAll());
            }
            // Episodes of all the shows are merged, so sort them by air date
            Collections.sort(list, new ShowComparators.EpisodeAiredComparator());
            // DESCENDING reverses the comparator's order.
            if(sortOrder == Sort.DESCENDING) {
                Collections.reverse(list);
            }
        } catch(Exception ignore) {}

        // An exception at any step is swallowed, so the list returned may be partial or unsorted.
        return list;
    }

    /**
     * Returns upcoming episodes asynchronously: the followed shows are queried first,
     * then their episodes within the given range of days.
     */
    public void getUpcomingEpisodesAsync(Realm transaction, int fromDays, int toDays, Sort sortOrder, ShowPreferences preferences, ResultsCallback callback) {
        // With no callback, nothing is queried.
        if(callback == null) {
            return;
        }

        // UpcomingShowsCallback receives the active shows found by ActiveShowsQueryTask and starts
        // UpcomingEpisodesTask, which queries their episodes and delivers them to the original
        // callback.
        UpcomingShowsCallback upcoming = new UpcomingShowsCallback(this, toDays, fromDays, transaction, preferences, sortOrder, callback);
        ThreadUtils.runOnMainThread(new ActiveShowsQueryTask(this, transaction, preferences, upcoming));
    }

    /**
     * Hidden lists are always left out; the name sort applies only when the sort preference is on,
     * and otherwise Realm's stored order is kept.
     */
    public List<CustomList> getCustomLists(Realm transaction) {
        if(PreferenceUtils.isTraktSortCustomLists(SeriesMateApp.getAppContext())) {
            RealmQuery<CustomList> customListQuery = transaction.where(CustomList.class);
            customListQuery.equalTo("hidden", false);
            customListQuery.sort("name", Sort.ASCENDING);
            return customListQuery.findAll();
        } else {
            RealmQuery<CustomList> customListQuery = transaction.where(CustomList.class);
            customListQuery.equalTo("hidden", false);
            return customListQuery.findAll();
        }
    }

    public List<TraktItem> getShowEpisodes(Realm transaction, Show show, Sort sortOrder) {
        return collectShowEpisodes(transaction, show, sortOrder);
    }

    /**
     * Returns the episodes of one season sorted by number; an empty season gives an empty list,
     * not null.
     */
    public List<TraktItem> getSeasonEpisodes(Realm transaction, String showId, int seasonNumber, Sort sortOrder) {
        RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
        episodeQuery.equalTo("showId", showId);
        episodeQuery.equalTo("season", seasonNumber);
        RealmResults<Episode> episodes = episodeQuery.findAllSorted("number", sortOrder);
        List<TraktItem> list = new ArrayList<>();
        if(episodes != null) {
            list.addAll(episodes);
        }
        return list;
    }

    /**
     * Looks up images by the item's primary key. A null item, an empty key or an exception while
     * reading the key yields null, and so does a key with no stored images.
     */
    public Images getImages(Realm transaction, TraktItem item) {
        if (item != null) {
            try {
                if (TextUtils.isEmpty(item.getPrimaryKey())) {
                    return null;
                }
            } catch(Exception e) {
                // Catch here any RealmException like: Function was called on wrong thread
                return null;
            }
            RealmQuery<Images> images = transaction.where(Images.class);
            images.equalTo("id", item.getPrimaryKey());
            return images.findFirst();
        }
        return null;
    }

    /**
     * Returns the managed counterpart of an item, or the item itself when it is already managed or
     * no stored match exists, so a non-null item never yields null.
     */
    public TraktItem getManagedItem(Realm transaction, TraktItem item) {
        if(item instanceof Show) {
            Show result = null;
            if(((Show) item).isManaged()) {
                return item;
            }
            // A show without a primary key falls back to ids.tmdb when that value is positive;
            // with neither, no lookup happens.
            if(!TextUtils.isEmpty(item.getPrimaryKey())) {
                RealmQuery<Show> showQuery = transaction.where(Show.class);
                showQuery.equalTo("id", item.getPrimaryKey());
                result = showQuery.findFirst();
            } else if(item.getIds().getTmdb() > 0) {
                RealmQuery<Show> showQuery = transaction.where(Show.class);
                showQuery.equalTo("ids.tmdb", item.getIds().getTmdb());
                result = showQuery.findFirst();
            }
            if(result != null) {
                // The crew flag is carried onto the stored show only when it is set; a false value
                // never clears it.
                if (((Show) item).isAsCrew()) {
                    result.setAsCrew(true);
                }
                return result;
            }
        } else if(item instanceof Season) {
            if(((Season) item).isManaged()) {
                return item;
            }
            RealmQuery<Season> seasonQuery = transaction.where(Season.class);
            seasonQuery.equalTo("id", item.getPrimaryKey());
            Season season = seasonQuery.findFirst();
            if(season != null) {
                return season;
            }
        } else if(item instanceof Episode) {
            if(((Episode) item).isManaged()) {
                return item;
            }
            RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
            episodeQuery.equalTo("id", item.getPrimaryKey());
            Episode episode = episodeQuery.findFirst();
            if(episode != null) {
                return episode;
            }
        } else if(item instanceof Movie) {
            if(((Movie) item).isManaged()) {
                return item;
            }
            RealmQuery<Movie> episodeQuery = transaction.where(Movie.class);
            episodeQuery.equalTo("id", item.getPrimaryKey());
            Movie movie = episodeQuery.findFirst();
            if(movie != null) {
                return movie;
            }
        }
        return item;
    }

    /**
     * Receives query results; ItemQueryTask passes null for an unsupported item type.
     */
    public interface ResultsCallback {
        void onResults(RealmResults results);
    }

    /**
     * With a null callback nothing runs; otherwise ItemQueryTask builds and runs the query once
     * ThreadUtils runs it.
     */
    public void queryItems(Realm transaction, Values.ITEM type, Values.DATASOURCE source, String sortColumn, Sort sortOrder, ShowPreferences preferences, ResultsCallback callback) {
        if(callback == null) { return; }

        ThreadUtils.runOnMainThread(new ItemQueryTask(this, source, type, transaction, preferences, sortColumn, sortOrder, callback));
    }

    /**
     * Returns all the items with the flag of dataSource set. dataSource must be WATCHEDLIST, WATCHLIST, COLLECTION, RATED.
     */
    public List<TraktItem> getItemsWithFlag(Realm transaction, Values.ITEM type, Values.DATASOURCE source) {
        // The flag field comes from getFlagField; types other than SHOW, SEASON and EPISODE give
        // an empty list.
        String flag = getFlagField(source);
        List<TraktItem> list = new ArrayList<>();
        switch(type) {
            case SHOW:
                RealmQuery<Show> showQuery = transaction.where(Show.class);
                showQuery.equalTo(flag, true);
                list.addAll(showQuery.findAll());
                break;
            case SEASON:
                RealmQuery<Season> seasonQuery = transaction.where(Season.class);
                seasonQuery.equalTo(flag, true);
                list.addAll(seasonQuery.findAll());
                break;
            case EPISODE:
                RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
                episodeQuery.equalTo(flag, true);
                list.addAll(episodeQuery.findAll());
                break;
        }
        return list;
    }

    /**
     * Returns the next episode to watch/collect or null if done watching/collecting.
     */
    public Episode getNextEpisode(Realm transaction, Values.PROGRESS progress, String showId) {
        Episode result = null;
        Progress progressInfo = null;
        // Progress rows are keyed "wp" or "cp" plus the show id; any other progress value finds no
        // row and takes the s1e1 path below.
        switch(progress) {
            case WATCHED:
                RealmQuery<Progress> watchedProgressQuery = transaction.where(Progress.class);
                watchedProgressQuery.equalTo("primaryKey", "wp" + showId);
                progressInfo = watchedProgressQuery.findFirst();
                break;
            case COLLECTED:
                RealmQuery<Progress> collectedProgressQuery = transaction.where(Progress.class);
                collectedProgressQuery.equalTo("primaryKey", "cp" + showId);
                progressInfo = collectedProgressQuery.findFirst();
                break;
        }
        if(progressInfo != null) {
            int highestEpisode = 0;
            int highestSeason;
            int highestOverall = 0;

            // Scans seasons and episodes from the end to find the highest completed episode
            // outside the specials season (number 0). If that is the last episode of the last
            // season, judged by the count of season entries equalling the season number and the
            // episode number equalling that season's episode count, highestEpisode is reset so the
            // search starts over from the beginning. Otherwise highestOverall records that season.
            highestEpisodeSearch:
            for(int i = progressInfo.getSeasons().size() - 1; i >= 0; i --) {
                SeasonProgress seasonProgress = progressInfo.getSeasons().get(i);
                for(int j = seasonProgress.getEpisodes().size() - 1; j >= 0; j --) {
                    EpisodeProgress episodeProgress = seasonProgress.getEpisodes().get(j);
                    if(seasonProgress.getNumber() != 0 && episodeProgress.isCompleted()) {
                        highestEpisode = episodeProgress.getNumber();
                        highestSeason = seasonProgress.getNumber();
                        if(progressInfo.getSeasons().size() == highestSeason && highestEpisode == seasonProgress.getEpisodes().size()) {
                            // Last season and last episode has been watched: search from the start
                            highestEpisode = 0;
                        } else {
                            highestOverall = highestSeason;
                        }
                        break highestEpisodeSearch;
                    }
                }
            }

            // First episode that is not completed after the highest completed one
            episodeSearch:
            for(SeasonProgress seasonProgress : progressInfo.getSeasons()) {
                for(EpisodeProgress episodeProgress : seasonProgress.getEpisodes()) {
                    if(seasonProgress.getNumber() != 0 && !episodeProgress.isCompleted()) {
                        // Example: seasons 1 and 2 with s2e3 the highest completed give
                        // highestOverall 2 and highestEpisode 3, so the first incomplete episode
                        // after it, say s2e4, is looked up as showId + "s2e4". An incomplete s1e5
                        // is passed over because season 1 is below 2. With nothing completed, both
                        // stay 0 and the first incomplete non-special episode is chosen.
                        if(seasonProgress.getNumber() > highestOverall || (seasonProgress.getNumber() == highestOverall && episodeProgress.getNumber() > highestEpisode)) {
                            int episode = episodeProgress.getNumber();
                            int season = seasonProgress.getNumber();
                            RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
                            episodeQuery.equalTo("id", showId + "s" + season + "e" + episode);
                            // No Episode may be stored for that id, which leaves result null and
                            // falls through to the fallbacks below.
                            result = episodeQuery.findFirst();
                            break episodeSearch;
                        }
                    }
                }
            }
            // Fallback to last next_episode recorded or s01e01
            if(result == null) {
                // The recorded next episode is returned without the watched check that the s1e1
                // fallback applies, and it is null when no such Episode is stored.
                if (progressInfo.getNextEpisode() != null && progressInfo.getNextEpisode().getSeason() != 0) {
                    RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
                    episodeQuery.equalTo("id", showId + "s" + progressInfo.getNextEpisode().getSeason() + "e" + progressInfo.getNextEpisode().getNumber());
                    return episodeQuery.findFirst();
                } else {
                    RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
                    episodeQuery.equalTo("id", showId + "s1e1");
                    result = episodeQuery.findFirst();
                    if (result != null && !result.isInWatchedlist()) {
                        return result;
                    }
                    return null;
                }
            }
            return result;
        } else {
            // Without a progress row, only s1e1 is offered, and only while it is not marked
            // watched.
            RealmQuery<Episode> episodeQuery = transaction.where(Episode.class);
            episodeQuery.equalTo("id", showId + "s1e1");
            result = episodeQuery.findFirst();
            if(result != null && !result.isInWatchedlist()) {
                    return result;
            }
        }
        return null;
    }

    /**
     * Returns a list of episodes up to the passed episode.
     */
    public List<TraktItem> getEpisodesUpTo(Realm transaction, Episode episode) {
        List<TraktItem> episodes = new ArrayList<>();
        // Seasons come ascending with specials last, and season 0 is skipped explicitly below. For
        // s3e4, the result is every episode of seasons 1 and 2, then s3e1 to s3e4 inclusive.
        List<TraktItem> seasons = getSeasons(transaction, episode.getShowId(), Sort.ASCENDING);
        for(int i = 0; i < seasons.size(); i ++) {
            Season season = (Season) seasons.get(i);

            if(season.getNumber() < episode.getSeason() && season.getNumber() != 0) {
                episodes.addAll(getSeasonEpisodes(transaction, episode.getShowId(), season.getNumber(), Sort.ASCENDING));
            }

            if(season.getNumber() == episode.getSeason() && season.getNumber() != 0) {
                List<TraktItem> items = getSeasonEpisodes(transaction, episode.getShowId(), season.getNumber(), Sort.ASCENDING);
                for(TraktItem item : items) {
                    if(item instanceof Episode && ((Episode) item).getNumber() <= episode.getNumber()) {
                        episodes.add(item);
                    }
                }
            }
        }
        return episodes;
    }

    public List<TraktItem> getShowSeasons(Realm transaction, Show show, Sort sortOrder) {
        return getSeasons(transaction, show.getPrimaryKey(), sortOrder);
    }

    /**
     * Returns a show's seasons with the specials season (number 0) moved to the end, unless
     * PreferenceUtils.isHideSpecials hides it. Ascending [0, 1, 2] becomes [1, 2, 0]; descending
     * [2, 1, 0] stays as it is.
     */
    public List<TraktItem> getSeasons(Realm transaction, String showId, Sort sortOrder) {
        RealmQuery<Season> seasonQuery = transaction.where(Season.class);
        seasonQuery.equalTo("showId", showId);
        RealmResults<Season> results = seasonQuery.findAllSorted("number", sortOrder);
        List<TraktItem> list = new ArrayList<>();
        if(results != null) {
            for(Season season : results) {
                if(season.getNumber() != 0) {
                    list.add(season);
                }
            }
            if(!PreferenceUtils.isHideSpecials()) {
                // Specials are added last
                for(Season season : results) {
                    if(season.getNumber() == 0) {
                        // The break keeps any second season-0 row out of the list.
                        list.add(season);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only seasons and episodes have a parent show. Anything else, an object that is no longer
     * valid (deleted, or its Realm closed), or a show id with no stored show gives null.
     */
    public Show getShowOf(Realm transaction, TraktItem item) {
        if(item instanceof Season) {
            Season season = (Season) item;
            if(!season.isValid()) {
                return null;
            }
            RealmQuery<Show> showQuery = transaction.where(Show.class);
            showQuery.equalTo("id", season.getShowId());
            return showQuery.findFirst();
        } else if(item instanceof Episode) {
            Episode episode = (Episode) item;
            if(!episode.isValid()) {
                return null;
            }
            RealmQuery<Show> showQuery = transaction.where(Show.class);
            showQuery.equalTo("id", episode.getShowId());
            return showQuery.findFirst();
        }
        return null;
    }

    /**
     * Returns a list of shows that are still airing.
     */
    public List<Show> getActiveShows(Realm transaction, boolean isOnlyNotifying) {
        List<Show> shows = new ArrayList<>();

        // Get shows that are still airing new episodes
        RealmQuery<Show> activeQuery = transaction.where(Show.class);
        // The same three-flag group as ActiveShowsQueryTask, but here ended and canceled shows are
        // excluded and no preferences are applied; isOnlyNotifying also requires notifications to
        // be on.
        activeQuery.beginGroup();
        activeQuery.equalTo("isInWatchedlist", true);
        activeQuery.or();
        activeQuery.equalTo("isInCollection", true);
        activeQuery.or();
        activeQuery.equalTo("isInWatchlist", true);
        activeQuery.endGroup();
        activeQuery.notEqualTo("status", "ended");
        activeQuery.notEqualTo("status", "canceled");
        if(isOnlyNotifying) {
            activeQuery.equalTo("notifications", true);
        }
        // Sorted by title ascending and copied into a plain list.
        shows.addAll(activeQuery.findAllSorted("title", Sort.ASCENDING));

        return shows;
    }
}
