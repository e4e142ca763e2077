/*
 * Shows the episodes of one season of a show in a staggered grid, above a panel with watched and
 * collected percentages and rate, watch, collect and overflow buttons. onActivityCreated uses the
 * "position" argument to get the season and show from the base class, then initRecyclerView builds
 * the grid, calls loadEpisodes and binds the panel. loadEpisodes uses the local database when the
 * show is in the library; otherwise it fetches the season from Trakt or TMDB, depending on
 * AppConstants.enabled, stores the episode count on the season and binds the panel again. The
 * three popup menus give each item an id equal to its list index, which handleMenuAction uses to
 * look the item back up. Event bus handlers refresh the adapter and swap an unmanaged Realm season
 * for its managed copy.
 */
package com.dordabex.seriesmate.seasonsprofile;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbEpisode;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.fragment.BaseSeasonProfileFragment;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SeasonFragment extends BaseSeasonProfileFragment {

    /**
     * Kept as a field so the ClearEvent handler can change the span count after setup.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Stays null until initRecyclerView runs, which never happens when no season was found; the
     * event handlers check for this.
     */
    private RecyclerViewAllItemsAdapter adapter;
    /**
     * May be an unmanaged Realm object; the event handlers replace it with the managed copy from
     * DatabaseManager.
     */
    private Season season;
    private Show show;

    /**
     * Returns a new instance of this fragment for the given season
     * position.
     */

    public static Fragment newInstance(int position) {
        // The position is stored as a boxed Integer in the arguments, which keeps it across
        // fragment recreation; onActivityCreated reads it back with getInt.
        Fragment fragment = new SeasonFragment();
        Bundle args = new Bundle();
        args.putSerializable("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * itemId is the menu item id, which equals the index in items because each item's sort order
     * was items.size() when it was added. WATCHEDLIST and WATCH_ALL both send ADD, and COLLECTION
     * and COLLECT_ALL both send ADD. Action types not listed here do nothing.
     */
    private void handleMenuAction(ArrayList<ListActionItem> items, int itemId) {
        ListActionItem.ActionType actionType = items.get(itemId).getAction();
        switch (actionType) {
            case WATCHEDLIST:
                TraktSync.exportHistoryItem(activity, realm, show, season, TraktApi.SyncType.ADD, null);
                break;
            case WATCH_ALL:
                TraktSync.exportHistoryItem(activity, realm, show, season, TraktApi.SyncType.ADD, null);
                break;
            case WATCH_NONE:
                TraktSync.exportHistoryItem(activity, realm, show, season, TraktApi.SyncType.REMOVE, null);
                break;
            case WATCHLIST:
                TraktSync.toggleWatchlistItem(activity, realm, show, season, null);
                break;
            case COLLECTION:
                TraktSync.exportCollectionItem(activity, realm, show, season, TraktApi.SyncType.ADD, null);
                break;
            case COLLECT_ALL:
                TraktSync.exportCollectionItem(activity, realm, show, season, TraktApi.SyncType.ADD, null);
                break;
            case COLLECT_NONE:
                TraktSync.exportCollectionItem(activity, realm, show, season, TraktApi.SyncType.REMOVE, null);
                break;
            case RATED:
                RatingDialog.showRatingDialog(activity, realm, show, season, null);
                break;
            case COMMENTS:
                Intent intent = IntentFactory.commentsIntent(activity, season);
                activity.startActivity(intent);
                break;
            case ADD_CUSTOM_LIST:
                CustomListsDialog.getInstance().showCustomLists(activity, realm, show, season);
                break;
        }
    }

    private void initRecyclerView() {
        if (view == null) return;

        // Column count comes from integer resources, with a separate value for landscape.
        int numColumns = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                activity.getResources().getInteger(R.integer.number_columns_land) : activity.getResources().getInteger(R.integer.number_columns);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_episodes);
        recyclerView.clearFocus();
        recyclerView.setFocusableInTouchMode(false);
        layoutManager = new StaggeredGridLayoutManager(numColumns, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        // The adapter is given the same layoutManager instance that the RecyclerView uses below.
        adapter = new RecyclerViewAllItemsAdapter(activity, recyclerView, layoutManager, realm, null);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        // Auto-measure lets the grid size itself to its content instead of filling its parent.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);

        // loadEpisodes can set the season's episode count before bindOptionsViews turns it into
        // percentages.
        loadEpisodes();
        bindOptionsViews();
    }

    private void bindOptionsViews() {
        // Does nothing until activity, view and season all exist. It runs again after each network
        // load and each event, so labels and listeners are refreshed each time.
        if (activity == null || view == null || season == null) return;

        View morePanelView = view.findViewById(R.id.seasons_more_options_wrapper);
        TextView tv_add_history = (TextView) morePanelView.findViewById(R.id.tv_add_history);
        TextView tv_add_collection = (TextView) morePanelView.findViewById(R.id.tv_add_collection);
        View ll_rate_season = morePanelView.findViewById(R.id.ll_rate);
        View v_overflow_menu = morePanelView.findViewById(R.id.v_overflow_menu);
        View ll_add_history = morePanelView.findViewById(R.id.ll_add_history);
        View ll_add_collection = morePanelView.findViewById(R.id.ll_add_collection);
        ImageView iv_rate = (ImageView) morePanelView.findViewById(R.id.iv_rate);

        // Percentages are truncated, not rounded: 7 of 10 episodes gives "70%", and 2 of 3
        // (66.66…) gives "66%".
        String completedPercent = (int) getCompletedPercent() + "%";
        String collectedPercent = (int) getCollectedPercent() + "%";

        tv_add_history.setText(activity.getString(R.string.all_progress_watched, completedPercent));
        tv_add_collection.setText(activity.getString(R.string.all_progress_collected, collectedPercent));

        if (PreferenceUtils.isAmoledTheme(activity)) {
            morePanelView.setBackgroundColor(Color.BLACK);
        }

        // The theme attribute is resolved to a color resource: the selected rated color when the
        // season is in favorites, otherwise gray.
        iv_rate.setColorFilter(ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, season.isInFavorites() ?
                R.attr.selectedRatedIconColor : R.attr.grayIconColor)));

        ll_rate_season.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.showRatingDialog(activity, realm, show, season, null);
            }
        });
        v_overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu(v);
            }
        });
        ll_add_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWatchMenu(v);
            }
        });
        ll_add_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectMenu(v);
            }
        });
    }

    /**
     * Computed in doubles, so integer division does not truncate the ratio: 3 collected of 12
     * episodes gives 25.0. Returns 0.0 when there is no season.
     */
    public double getCollectedPercent() {
        if (season != null) {
            double collectedEpisodes = season.getCollected();
            double count = season.getEpisodeCount();
            double collectPercent = (collectedEpisodes / count) * 100;
            return collectPercent;
        }
        return 0.0;
    }

    /**
     * Same calculation as getCollectedPercent, using completed episodes: 6 of 8 gives 75.0.
     */
    public double getCompletedPercent() {
        if (season != null) {
            double completedEpisodes = season.getCompleted();
            double count = season.getEpisodeCount();

            double completedPercent = (completedEpisodes / count) * 100;

            return completedPercent;
        }
        return 0.0;
    }

    /**
     * Offers only actions that would change something. "Collect remaining" appears below 100% and
     * "remove all" appears above 0%. For example, 5 of 10 collected shows both items with ids 0
     * and 1, while 0 of 10 shows only COLLECT_ALL with id 0.
     */
    public void showCollectMenu(View view) {
        ArrayList<ListActionItem> items = new ArrayList<>();

        PopupMenu popup = new PopupMenu(activity, view);

        if (getCollectedPercent() < 100.0) {
            items.add(new ListActionItem(ListActionItem.ActionType.COLLECT_ALL, activity.getString(R.string.collect_remaining), items.size()));
        }

        if (getCollectedPercent() > 0.0) {
            items.add(new ListActionItem(ListActionItem.ActionType.COLLECT_NONE, activity.getString(R.string.remove_all), items.size()));
        }

        // The menu item id is the sort order, which handleMenuAction uses as the index into items.
        for (ListActionItem item : items) {
            popup.getMenu().add(0, item.getSortOrder(), 0, item.getName());
        }

        popup.show();

        // The listener captures items, so a click always resolves against the list this popup was
        // built from.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(items, item.getItemId());
                return true;
            }
        });
    }

    public void showOptionsMenu(View view) {
        ArrayList<ListActionItem> items = new ArrayList<>();

        // The label depends on whether the season is in the watchlist; the WATCHLIST action
        // toggles it either way.
        items.add(new ListActionItem(ListActionItem.ActionType.WATCHLIST, activity.getString(season.isInWatchlist() ?
                R.string.remove_from_watchlist : R.string.add_to_watchlist), items.size()));

        items.add(new ListActionItem(ListActionItem.ActionType.ADD_CUSTOM_LIST, activity.getString(R.string.add_to_custom_list),
                items.size()));
        items.add(new ListActionItem(ListActionItem.ActionType.COMMENTS, activity.getString(R.string.view_comments),
                items.size()));

        PopupMenu popup = new PopupMenu(activity, view);

        for (ListActionItem item : items) {
            popup.getMenu().add(0, item.getSortOrder(), 0, item.getName());
        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(items, item.getItemId());
                return true;
            }
        });
    }

    /**
     * Mirrors showCollectMenu, using the watched percentage: "watch remaining" below 100%, "remove
     * all" above 0%.
     */
    public void showWatchMenu(View view) {
        ArrayList<ListActionItem> items = new ArrayList<>();

        PopupMenu popup = new PopupMenu(activity, view);

        if (getCompletedPercent() < 100.0) {
            items.add(new ListActionItem(ListActionItem.ActionType.WATCH_ALL, activity.getString(R.string.watch_remaining), items.size()));
        }

        if (getCompletedPercent() > 0.0) {
            items.add(new ListActionItem(ListActionItem.ActionType.WATCH_NONE, activity.getString(R.string.remove_all), items.size()));
        }

        for (ListActionItem item : items) {
            popup.getMenu().add(0, item.getSortOrder(), 0, item.getName());
        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(items, item.getItemId());
                return true;
            }
        });
    }

    /**
     * Returns without loading when the show or season is null or no longer valid in Realm. The
     * local episodes list is the one object handed to the adapter, and the remote callbacks clear
     * and refill it.
     */
    public void loadEpisodes() {
        if (activity == null || show == null || !show.isValid() || season == null || !season.isValid())
            return;
        // Local episodes for this show and season number, already in the user's chosen sort order.
        final List<com.dordabex.apihelper.api.trakt.entities.TraktItem> episodes = DatabaseManager.getInstance().getSeasonEpisodes(realm, show.getPrimaryKey(), season.getNumber(), PreferenceUtils.getEpisodesSortOrder(activity));

        // Fills in the episode count only when it is 0, so the percentage divisor matches the
        // episodes known locally. A managed Realm object must be written inside a transaction; an
        // unmanaged one is set directly.
        if (season.getEpisodeCount() == 0 && !episodes.isEmpty()) {
            if (season.isManaged()) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        season.setEpisodeCount(episodes.size());
                    }
                });
            } else {
                season.setEpisodeCount(episodes.size());
            }
        }

        // The adapter is updated on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Local data is used only when the show is in the library and episodes were found;
                // otherwise the episodes are fetched remotely.
                if (UiUtils.isInLibrary(show) && !episodes.isEmpty()) {
                    adapter.setItemsForShow(show, episodes);
                } else if (AppConstants.enabled) {
                    // Looks the season up by the show's Trakt id. On success, the episode count
                    // becomes the size of the returned list, and the list is reversed when the
                    // preference is descending, so the remote order is treated as ascending.
                    TraktApi.getInstance().getSeason(String.valueOf(show.getIds().getTrakt()), season.getNumber(), "", true, new TraktApi.ApiResultCallback<List<Episode>>() {
                        @Override
                        public void onResult(Response response, boolean success, List<Episode> list) {
                            if (success && list != null && show.isValid()) {
                                episodes.clear();
                                if (season.isManaged()) {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            season.setEpisodeCount(list.size());
                                        }
                                    });
                                } else {
                                    season.setEpisodeCount(list.size());
                                }
                                Sort sort = PreferenceUtils.getEpisodesSortOrder(activity);

                                episodes.addAll(list);

                                if (sort == Sort.DESCENDING) {
                                    Collections.reverse(episodes);
                                }
                            }
                            // Runs even when the request failed, in which case the adapter gets
                            // the unchanged local list. bindOptionsViews then redraws the
                            // percentages with the new count.
                            adapter.setItemsForShow(show, episodes);
                            bindOptionsViews();
                        }
                    });
                } else {
                    // Looks the season up by the show's TMDB id. The callback parameter named
                    // season hides the field, so the field is reached as
                    // SeasonFragment.this.season.
                    TmdbApi.getInstance().getSeason(String.valueOf(show.getIds().getTmdb()), season.getNumber(), new TmdbApi.ApiResultCallback<TmdbSeason>() {
                        @Override
                        public void onResult(Response response, boolean success, TmdbSeason season) {
                            if (success) {
                                episodes.clear();
                                if (SeasonFragment.this.season.isManaged()) {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            SeasonFragment.this.season.setEpisodeCount(season.getEpisodes().size());
                                        }
                                    });
                                } else {
                                    SeasonFragment.this.season.setEpisodeCount(season.getEpisodes().size());
                                }

                                Sort sort = PreferenceUtils.getEpisodesSortOrder(activity);

                                for (TmdbEpisode episode : season.getEpisodes()) {
                                    // Each TmdbEpisode is converted to a Trakt Episode carrying
                                    // the show's Trakt, TMDB and TVDB ids and title, so the
                                    // adapter receives one item type.
                                    com.dordabex.apihelper.api.trakt.entities.Episode e = TraktSync.createEpisode(String.valueOf(show.getIds().getTrakt()), show.getIds().getTmdb(), show.getIds().getTvdb(), show.getTitle(), episode);
                                    episodes.add(e);
                                }

                                if (sort == Sort.DESCENDING) {
                                    Collections.reverse(episodes);
                                }
                            }
                            adapter.setItemsForShow(show, episodes);
                            bindOptionsViews();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to Values.INVALID_ID when the argument is missing; getSeason may then return
        // null, which stops initialization below.
        int position = Values.INVALID_ID;
        if (getArguments().containsKey("position")) {
            position = getArguments().getInt("position", Values.INVALID_ID);
        }
        season = getSeason(position);
        show = getShow();

        // Without a season, the adapter stays null, so the event handlers skip adapter work.
        if (season == null) return;

        initRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to the container, as the fragment framework adds the view
        // itself.
        return inflater.inflate(R.layout.overview_season_fragment, container, false);
    }

    @Override
    public boolean isReady() {
        // Always false for this fragment.
        return false;
    }

    @Override
    public void setPosition(int position) {
    }


    /**
     * Refreshes the list, and when the season is unmanaged, replaces it with the managed copy and
     * reloads episodes from the new data source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataSourceEvent event) {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (season != null && !season.isManaged()) {
            season = (Season) DatabaseManager.getInstance().getManagedItem(realm, season);
            loadEpisodes();
        }
        bindOptionsViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        // Acts only when the event's season name equals this show's primary key. Unlike
        // DataSourceEvent, it refreshes without reloading episodes.
        if (adapter != null && show != null && show.getPrimaryKey().equals(event.season.name)) {
            adapter.notifyDataSetChanged();
            if (season != null && !season.isManaged()) {
                season = (Season) DatabaseManager.getInstance().getManagedItem(realm, season);
            }
            bindOptionsViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressDataEvent event) {
        // Same handling as ProgressUpdateEvent: refresh, swap in the managed season and rebind the
        // panel.
        if (adapter != null && show != null && show.getPrimaryKey().equals(event.season.name)) {
            adapter.notifyDataSetChanged();
            if (season != null && !season.isManaged()) {
                season = (Season) DatabaseManager.getInstance().getManagedItem(realm, season);
            }
            bindOptionsViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearEvent event) {
        // Resets either grid type to two columns and redraws, then lets the adapter recompute its
        // column count for episode items.
        if (adapter == null) return;

        if (layoutManager != null) {
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(2);
                adapter.notifyDataSetChanged();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) layoutManager).setSpanCount(2);
                adapter.notifyDataSetChanged();
            }
        }

        adapter.updateColumnCount(Values.ITEM.EPISODE);
    }
}
