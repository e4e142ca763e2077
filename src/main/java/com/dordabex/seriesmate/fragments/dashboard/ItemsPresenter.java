/*
 * Loads the items a dashboard list shows and pushes them into an ItemsView. loadSection picks a
 * source for each list category: local Realm queries through DatabaseManager, cut to page × 30
 * rows, or remote TraktApi/TmdbApi calls whose callbacks replace the items on page 1 and append
 * them on later pages. getSortPair turns the view's user settings into a Realm field name and
 * direction, and reports the chosen order back to the view. refreshEpisode and refreshForChange
 * re-run the local query when an event touches the data source on screen. The call field holds the
 * latest remote request, and each loadSection cancels it before starting anew.
 */
package com.dordabex.seriesmate.fragments.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.ShowPreferences;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ShowComparators;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ItemsPresenter {
    private ItemsView view;
    private Activity activity;
    private Realm realm;
    /**
     * Language code passed to the TMDB show search; see the constructor for how it is chosen.
     */
    private String language;
    /**
     * Latest remote request started by loadSection, kept only so the next loadSection can cancel
     * it; Realm queries are not stored here.
     */
    private Call call;

    /**
     * The language comes from the app preference; when that is empty it falls back to the device
     * locale's language code.
     */
    public ItemsPresenter(Activity activity, ItemsView view, Realm realm) {
        this.view = view;
        this.activity = activity;
        this.realm = realm;
        this.language = PreferenceUtils.getLanguage(activity);
        Locale current = Locale.getDefault();
        if (TextUtils.isEmpty(language)) language = current.getLanguage();
    }

    /**
     * Checks run in a fixed order, so a WATCHED_PROGRESS filter wins over any source, and a
     * PROGRESS source with a WATCHED or null filter also gives PROGRESS_WATCHED. Returns null when
     * nothing matches. loadSection calls this with source ARCHIVE, so there only the filter picks
     * the section: ARCHIVE with COLLECTED_PROGRESS gives PROGRESS_COLLECTED, while ARCHIVE with
     * MOVIES gives null and an empty, unpaginated list.
     */
    public static Values.HIDDEN_SECTION getHiddenSection(
            TraktItemsFragment.ListSource source, TraktItemsFragment.FilterType filterType) {
        Values.HIDDEN_SECTION section = null;
        if (filterType == TraktItemsFragment.FilterType.WATCHED_PROGRESS
                || (source == TraktItemsFragment.ListSource.PROGRESS
                && (filterType == TraktItemsFragment.FilterType.WATCHED
                || filterType == null))) {
            section = Values.HIDDEN_SECTION.PROGRESS_WATCHED;
        } else if (filterType == TraktItemsFragment.FilterType.COLLECTED_PROGRESS
                || (source == TraktItemsFragment.ListSource.PROGRESS
                && (filterType == TraktItemsFragment.FilterType.COLLECTED))) {
            section = Values.HIDDEN_SECTION.PROGRESS_COLLECTED;
        } else if (source == TraktItemsFragment.ListSource.RECOMMENDED
                || filterType == TraktItemsFragment.FilterType.RECOMMENDATIONS) {
            section = Values.HIDDEN_SECTION.RECOMMENDATIONS;
        } else if (source == TraktItemsFragment.ListSource.CALENDAR
                || filterType == TraktItemsFragment.FilterType.CALENDAR) {
            section = Values.HIDDEN_SECTION.CALENDAR;
        }
        return section;
    }

    /**
     * Shows only the rows covered by the loaded pages and flags whether more remain. Example: page
     * 2 gives numPerPage 60; with 75 results, 60 are shown, paginated is true and the total is 75;
     * with 40 results, numPerPage drops to 40 so subList stays in range, and paginated is false. A
     * null result only ends the loading state.
     */
    private void onItemsLoaded(RealmResults shows, int numPerPage) {
        if (shows != null) {
            if (shows.size() > numPerPage) {
                view.setPaginated(true);
            } else {
                numPerPage = shows.size();
                view.setPaginated(false);
            }
            List<TraktItem> list = new ArrayList<>();
            list.addAll(shows.subList(0, numPerPage));
            // Progress lists are re-sorted in memory with ShowWatchComparator, replacing the Realm
            // sort from getSortPair, but only when the user settings report watched episodes for
            // the chosen source. If sorting throws, the error is logged and the list keeps its
            // query order.
            if (view.getCategory() == TraktItemsFragment.ListSource.PROGRESS) {
                Values.DATASOURCE datasource = view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED
                        ? Values.DATASOURCE.COLLECTION : Values.DATASOURCE.WATCHEDLIST;
                try {
                    if (UiUtils.hasWatchedEpisodes(datasource, view.getUserSettings())) {
                        Collections.sort(list, new ShowComparators.ShowWatchComparator());
                    }
                } catch (Exception e) {
                    Logger.log("TraktItemsController", "Unable to sort items: " + e.getMessage());
                }
            }
            view.setItems(list);
            view.setLoading(false);
            // The total is the full result size, not the size of the shown slice.
            view.setTotalCount(shows.size());
            view.notifyDataChanged();
        } else {
            view.setLoading(false);
            view.notifyDataChanged();
        }
    }

    /**
     * Queries Realm with the current sort pair and hands the result to onItemsLoaded. numPerPage
     * is final so the anonymous callback can capture it. A null data source ends loading and turns
     * off paging without touching the current items.
     */
    private void loadItems(Values.DATASOURCE datasource, Values.ITEM itemType, final int numPerPage) {
        if (datasource != null) {
            final Pair<String, Sort> pair = getSortPair();
            DatabaseManager.getInstance()
                    .queryItems(realm, itemType, datasource, pair.first, pair.second, view.getUserSettings(),
                            new DatabaseManager.ResultsCallback() {
                                @Override
                                public void onResults(RealmResults result) {
                                    onItemsLoaded(result, numPerPage);
                                }
                            });
        } else {
            view.setPaginated(false);
            view.setLoading(false);
            view.notifyDataChanged();
        }
    }

    /**
     * Any filter not listed here, including null, SHOWS or WATCHED, maps to SHOW.
     */
    public Values.ITEM toItemType(TraktItemsFragment.FilterType filterType) {
        Values.ITEM item = Values.ITEM.SHOW;
        if (filterType == TraktItemsFragment.FilterType.EPISODES)
            item = Values.ITEM.EPISODE;
        else if (filterType == TraktItemsFragment.FilterType.SEASONS)
            item = Values.ITEM.SEASON;
        else if (filterType == TraktItemsFragment.FilterType.MOVIES)
            item = Values.ITEM.MOVIE;
        else if (filterType == TraktItemsFragment.FilterType.ALL)
            item = Values.ITEM.ALL;
        return item;
    }

    /**
     * The first non-zero user-setting value picks the sort order, in a fixed priority: count,
     * rating, title, sortIndex, progress, completed, total. A negative value makes the direction
     * DESCENDING. Example: count 0 and rating -1 give RATING and ("mUserRating", DESCENDING). If
     * the settings are invalid or all zero, the order is NONE and the result is ("title",
     * ASCENDING). This also calls setSortOption on the view.
     */
    public Pair<String, Sort> getSortPair() {
        // default sort order is by title, ascending
        String field = "title";
        Sort direction = Sort.ASCENDING;
        Pair<String, Sort> sort = new Pair<>(field, direction);
        // With no view, the default pair is returned and no sort option is reported.
        if (view == null) return sort;
        // determine sort category (default is none)
        TraktItemsFragment.SortOrder sortOrder = TraktItemsFragment.SortOrder.NONE;
        ShowPreferences us = view.getUserSettings();
        if (us.isValid()) {
            if (us.getCount() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.ADDED;
                if (us.getCount() <= 0) direction = Sort.DESCENDING;
            } else if (us.getRating() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.RATING;
                if (us.getRating() <= 0) direction = Sort.DESCENDING;
            } else if (us.getTitle() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.NAME;
                if (us.getTitle() <= 0) direction = Sort.DESCENDING;
            } else if (us.getSortIndex() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.RELEASE_DATE;
                if (us.getSortIndex() <= 0) direction = Sort.DESCENDING;
            } else if (us.getProgress() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.RECENTLY_WATCHED;
                if (us.getProgress() <= 0) direction = Sort.DESCENDING;
            } else if (us.getCompleted() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.COMPLETED;
                if (us.getCompleted() <= 0) direction = Sort.DESCENDING;
            } else if (us.getTotal() != 0) {
                sortOrder = TraktItemsFragment.SortOrder.MOST_LEFT;
                if (us.getTotal() <= 0) direction = Sort.DESCENDING;
            }
        }
        view.setSortOption(sortOrder);
        // NONE has no case here and keeps the ("title", ASCENDING) pair built above. RELEASE_DATE
        // with a filter other than SHOWS, SEASONS or EPISODES also keeps that pair, whatever the
        // direction was set to.
        switch (sortOrder) {
            case NAME:
                field = "title";
                sort = new Pair<>(field, direction);
                break;
            case COMPLETED:
                // Collected lists sort on the collected percentage; every other filter sorts on
                // the watched percentage.
                if (view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED)
                    field = "percentageCollected";
                else field = "percentageWatched";
                sort = new Pair<>(field, direction);
                break;
            case RATING:
                field = "mUserRating";
                sort = new Pair<>(field, direction);
                break;
            case MOST_LEFT:
                if (view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED)
                    field = "remainingCollected";
                else field = "remainingWatched";
                sort = new Pair<>(field, direction);
                break;
            case RECENTLY_WATCHED:
                if (view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED)
                    field = "collectedAtTimestamp";
                else field = "lastWatchedAtTimestamp";
                sort = new Pair<>(field, direction);
                break;
            case ADDED:
                // chosen by the ordinal of the list source
                switch (view.getCategory().ordinal()) {
                    case 5:
                        field = "lastWatchedAtTimestamp";
                        break;
                    case 7:
                        field = "collectedAtTimestamp";
                        break;
                    case 8:
                        field = "ratedAtTimestamp";
                        break;
                    default:
                        field = "listedAtTimestamp";
                        break;
                }
                sort = new Pair<>(field, direction);
                break;
            case RELEASE_DATE:
                if (view.getFilterType() == TraktItemsFragment.FilterType.SHOWS
                        || view.getFilterType() == TraktItemsFragment.FilterType.SEASONS) {
                    field = "year";
                    sort = new Pair<>(field, direction);
                } else if (view.getFilterType() == TraktItemsFragment.FilterType.EPISODES) {
                    field = "firstAiredTimestamp";
                    sort = new Pair<>(field, direction);
                }
                break;
        }
        return sort;
    }

    /**
     * Does nothing without an activity or view. Local sources load page × 30 rows, so page 3 loads
     * 90 rows. Trending, popular and anticipated request one numbered page of 30 per call, and
     * hidden items one page of 15. getSortPair runs first and reports the sort option; only
     * CALENDAR uses its result directly, and only its direction.
     */
    public void loadSection(TraktItemsFragment.ListSource category, TraktItemsFragment.FilterType filterType) {
        if (activity == null || view == null) return;
        // Stops the earlier remote request before a new one replaces it in call.
        if (call != null && !call.isCanceled()) call.cancel();
        Values.ITEM item = toItemType(filterType);
        final int pageSize = 30;
        int numPerPage = view.getPage() * pageSize;
        final Pair<String, Sort> pair = getSortPair();
        switch (category) {
            // Local categories clear the list and reload from Realm; loadItems reads the sort pair
            // again.
            case HISTORY:
                view.setLoading(true);
                view.clearItems();
                loadItems(Values.DATASOURCE.WATCHEDLIST, item, numPerPage);
                break;
            case COLLECTION:
                view.setLoading(true);
                view.clearItems();
                loadItems(Values.DATASOURCE.COLLECTION, item, numPerPage);
                break;
            case WATCHLIST:
                view.setLoading(true);
                view.clearItems();
                loadItems(Values.DATASOURCE.WATCHLIST, item, numPerPage);
                break;
            // Paging is switched on before the request and switched off only when no hidden
            // section applies.
            case ARCHIVE:
                view.setPaginated(true);
                view.setLoading(true);
                view.clearItems();
                Values.HIDDEN_SECTION section = getHiddenSection(category, filterType);
                if (section != null) {
                    call = TraktApi.getInstance().getHiddenItems(view.getPage(), 15, item,
                            section, true, new TraktApi.ApiResultCallback<List<TraktItem>>() {
                                @Override
                                public void onResult(Response response, boolean success, List<TraktItem> result) {
                                    view.setLoading(false);
                                    // Failed or empty responses leave the list as cleared above,
                                    // but the view is still notified.
                                    if (success && result != null) {
                                        ArrayList<TraktItem> items = new ArrayList<>(result);
                                        if (view.getPage() == 1) view.setItems(items);
                                        else view.appendItems(items);
                                    }
                                    view.notifyDataChanged();
                                }
                            });
                } else {
                    view.setPaginated(false);
                    view.setLoading(false);
                    view.notifyDataChanged();
                }
                break;
            case RATINGS:
                view.setLoading(true);
                view.clearItems();
                loadItems(Values.DATASOURCE.RATED, item, numPerPage);
                break;
            // A single request for 50 shows with paging off; the page check still decides between
            // replacing and appending.
            case RECOMMENDED:
                view.setPaginated(false);
                view.setLoading(true);
                view.clearItems();
                call = TraktApi.getInstance().getRecommendationsShows(true, 50,
                        new TraktApi.ApiResultCallback<List<Show>>() {
                            @Override
                            public void onResult(Response response, boolean success, List<Show> result) {
                                view.setLoading(false);
                                if (success && result != null) {
                                    // Copies the shows into the TraktItem list type the view
                                    // accepts.
                                    ArrayList<TraktItem> items = new ArrayList<>(result);
                                    if (view.getPage() == 1) view.setItems(items);
                                    else view.appendItems(items);
                                }
                                view.notifyDataChanged();
                            }
                        });
                break;
            case TRENDING:
                view.setLoading(true);
                view.clearItems();
                call = TraktApi.getInstance().getTrendingShows(view.getPage(), pageSize, true, new TraktApi.ApiResultCallback<List<Show>>() {
                    @Override
                    public void onResult(Response response, boolean success, List<Show> result) {
                        view.setLoading(false);
                        if (success && result != null) {
                            ArrayList<TraktItem> items = new ArrayList<>(result);
                            if (view.getPage() == 1) view.setItems(items);
                            else view.appendItems(items);
                        }
                        view.notifyDataChanged();
                    }
                });
                break;
            case POPULAR:
                view.setLoading(true);
                view.clearItems();
                call = TraktApi.getInstance().getPopularShows(view.getPage(), pageSize, true, new TraktApi.ApiResultCallback<List<Show>>() {
                    @Override
                    public void onResult(Response response, boolean success, List<Show> result) {
                        view.setLoading(false);
                        if (success && result != null) {
                            ArrayList<TraktItem> items = new ArrayList<>(result);
                            if (view.getPage() == 1) view.setItems(items);
                            else view.appendItems(items);
                        }
                        view.notifyDataChanged();
                    }
                });
                break;
            case ANTICIPATED:
                view.setLoading(true);
                view.clearItems();
                call = TraktApi.getInstance().getAnticipatedShows(view.getPage(), pageSize, true,
                        new TraktApi.ApiResultCallback<List<Show>>() {
                            @Override
                            public void onResult(Response response, boolean success, List<Show> result) {
                                view.setLoading(false);
                                if (success && result != null) {
                                    ArrayList<TraktItem> items = new ArrayList<>(result);
                                    if (view.getPage() == 1) view.setItems(items);
                                    else view.appendItems(items);
                                }
                                view.notifyDataChanged();
                            }
                        });
                break;
            // As in onItemsLoaded, a progress list may be re-sorted by watch state after loading.
            case PROGRESS:
                // filter overrides main category
                Values.DATASOURCE ds = filterType == TraktItemsFragment.FilterType.COLLECTED
                        ? Values.DATASOURCE.COLLECTION
                        : Values.DATASOURCE.WATCHEDLIST;
                view.setLoading(true);
                view.clearItems();
                loadItems(ds, item, numPerPage);
                break;
            case CALENDAR:
                view.setPaginated(false);
                view.setLoading(true);
                view.clearItems();
                // Upcoming episodes are read from Realm with the fixed arguments 30 and 30 and
                // only the sort direction from getSortPair. Every result is shown, with no page
                // cut.
                DatabaseManager.getInstance()
                        .getUpcomingEpisodesAsync(realm, 30, 30, pair.second, view.getUserSettings(),
                                new DatabaseManager.ResultsCallback() {
                                    @Override
                                    public void onResults(RealmResults result) {
                                        List<TraktItem> list = new ArrayList<>();
                                        list.addAll(result);
                                        view.setItems(list);
                                        view.setLoading(false);
                                        view.notifyDataChanged();
                                    }
                                });
                break;
            case SEARCH_SHOWS:
                // An empty query sends no request and shows an empty list.
                if (!TextUtils.isEmpty(view.getQuery())) {
                    view.setLoading(true);
                    view.clearItems();
                    call = TmdbApi.getInstance().searchShows(view.getPage(), view.getQuery(), language,
                            new TmdbApi.ApiResultCallback<List<Show>>() {
                                @Override
                                public void onResult(Response response, boolean success, List<Show> result) {
                                    view.setLoading(false);
                                    if (success && result != null) {
                                        ArrayList<TraktItem> items = new ArrayList<>(result);
                                        if (view.getPage() == 1) view.setItems(items);
                                        else view.appendItems(items);
                                        // When the activity was started with both "query" and
                                        // "queryHandled" extras and a non-empty query, the query
                                        // extra is blanked so this check fails on later loads. The
                                        // direct open therefore happens at most once per query.
                                        if (activity != null) {
                                            Intent intent = activity.getIntent();
                                            if (intent != null && intent.hasExtra("query") && intent.hasExtra("queryHandled")) {
                                                if (!TextUtils.isEmpty(intent.getStringExtra("query"))) {
                                                    // reset query in intent
                                                    intent.putExtra("query", "");
                                                    // open the item directly if there is only one hit
                                                    if (result.size() == 1) {
                                                        intent = IntentFactory.openItemIntent(activity, result.get(0));
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    view.notifyDataChanged();
                                }
                            });
                } else {
                    view.setLoading(false);
                    view.setItems(new ArrayList<TraktItem>());
                    view.notifyDataChanged();
                }
                break;
            case TV:
                // Overrides the sort option that getSortPair set above; the person's credits come
                // in one unpaginated request for getItemId.
                view.setSortOption(TraktItemsFragment.SortOrder.CREW);
                view.setLoading(true);
                view.setPaginated(false);
                view.clearItems();
                call = TmdbApi.getInstance().getPersonTvCredits(view.getItemId(), new TmdbApi.ApiResultCallback<List<Show>>() {
                    @Override
                    public void onResult(Response response, boolean success, List<Show> result) {
                        view.setLoading(false);
                        if (success && result != null) {
                            List<TraktItem> list = new ArrayList<>();
                            list.addAll(result);
                            if (view.getPage() == 1) view.setItems(list);
                            else view.appendItems(list);
                        }
                        view.notifyDataChanged();
                    }
                });
                break;
            // The list is emptied and the view notified right away, so old rows vanish before the
            // response arrives. The request loads the "me" user's list by slug. On failure the
            // list stays empty and the total becomes 0.
            case CUSTOM_LISTS:
                view.setPaginated(false);
                view.setLoading(true);
                view.setItems(new ArrayList<TraktItem>());
                view.notifyDataChanged();
                call = TraktApi.getInstance().getTraktListItems(false, "me", view.getListSlug(), item, false,
                        new TraktApi.ApiResultCallback<List<TraktItem>>() {
                            @Override
                            public void onResult(Response response, boolean success, List<TraktItem> result) {
                                view.setLoading(false);
                                if (success && result != null) {
                                    view.setItems(result);
                                    view.setTotalCount(result.size());
                                } else {
                                    view.setItems(new ArrayList<TraktItem>());
                                    view.setTotalCount(0);
                                }
                                view.notifyDataChanged();
                            }
                        });
                break;
        }
    }

    /**
     * Reloads only for episode lists. Because the filter must be EPISODES here, the category
     * decides the source: HISTORY with EPISODES reloads WATCHEDLIST, and COLLECTION with EPISODES
     * reloads COLLECTION. Returns true only when a reload was started.
     */
    public boolean refreshEpisode(ProgressDataEvent event) {
        if (event == null || view == null) return false;
        Values.ITEM itemType = toItemType(view.getFilterType());
        if (itemType == Values.ITEM.EPISODE) {
            Values.DATASOURCE datasource = null;
            if (view.getCategory() == TraktItemsFragment.ListSource.COLLECTION
                    || view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED)
                datasource = Values.DATASOURCE.COLLECTION;
            if (view.getCategory() == TraktItemsFragment.ListSource.HISTORY
                    || view.getFilterType() == TraktItemsFragment.FilterType.WATCHED)
                datasource = Values.DATASOURCE.WATCHEDLIST;
            if (datasource != null) {
                // Reloads every page already shown, page × 30 rows, so the list keeps its length.
                int numPerPage = view.getPage() * 30;
                loadItems(datasource, itemType, numPerPage);
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads only when the changed data source is the one on screen. Example: a COLLECTION event
     * while the view shows PROGRESS with the COLLECTED filter reloads COLLECTION. Unlike
     * loadSection, the list is not cleared first, so the old rows stay visible until the results
     * replace them. Returns false when nothing matched.
     */
    public boolean refreshForChange(DataSourceEvent event) {
        if (event == null || view == null) return false;
        Values.ITEM itemType = toItemType(view.getFilterType());
        Values.DATASOURCE dataSource = null;
        if (event.dataSource == Values.DATASOURCE.RATED && view.getCategory() == TraktItemsFragment.ListSource.RATINGS)
            dataSource = Values.DATASOURCE.RATED;
        if (event.dataSource == Values.DATASOURCE.COLLECTION && (view.getCategory() == TraktItemsFragment.ListSource.COLLECTION
                || view.getFilterType() == TraktItemsFragment.FilterType.COLLECTED))
            dataSource = Values.DATASOURCE.COLLECTION;
        if (event.dataSource == Values.DATASOURCE.WATCHEDLIST && (view.getCategory() == TraktItemsFragment.ListSource.HISTORY
                || view.getFilterType() == TraktItemsFragment.FilterType.WATCHED))
            dataSource = Values.DATASOURCE.WATCHEDLIST;
        if (event.dataSource == Values.DATASOURCE.WATCHLIST && view.getCategory() == TraktItemsFragment.ListSource.WATCHLIST)
            dataSource = Values.DATASOURCE.WATCHLIST;
        // reload items from database
        if (dataSource != null) {
            int numPerPage = view.getPage() * 30;
            loadItems(dataSource, itemType, numPerPage);
            return true;
        }
        return false;
    }
}
