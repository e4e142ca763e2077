/*
 * Binds one Trakt season to a row in a RecyclerView and wires its overflow menu to sync actions.
 * createViewHolder picks a layout from the season view-mode preference and returns a SeasonHolder.
 * bindViewHolder fills whichever of that holder's views exist, after getting the owning show from
 * the database or building a stub from the season's ids. bindViewHolder also stores the season in
 * a field that the percentage getters and showPopupMenu read, so the menu reflects the last bound
 * season. showPopupMenu turns a list of actions into menu ids, and handleMenuAction maps a chosen
 * id back to a TraktSync, rating, custom-list or Trakt API call using the shared show and season.
 */
package com.dordabex.seriesmate.adapters;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

public class SeasonRow extends BaseMediaAdapter {

    /**
     * Owning show of the season. It can be passed in, looked up in bindViewHolder, or replaced
     * there by a stub, and it is handed to every menu action.
     */
    private Show show;
    /**
     * Set in bindViewHolder when item is a Season; until the first such bind it is null and both
     * percentage getters return 0.
     */
    private Season season;

    public SeasonRow(FragmentActivity activity, RefreshCallback refreshCallback,
            RecyclerView.Adapter adapter, RecyclerView recyclerView, Show show, TraktItem item, Realm realm) {

        super(activity, refreshCallback, adapter, recyclerView, item, realm);
        this.show = show;

    }


    /**
     * The view-mode preference for seasons chooses the layout: each grid mode has its own, while
     * both list modes and any other mode share the season list layout. oldHashCode and sinopsis
     * are not read here.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int oldHashCode, boolean sinopsis) {

        View itemView;

        ViewMode mode = PreferenceUtils.getViewMode(Values.ITEM.SEASON);

        try {

            switch (mode) {
                case GRID_SIMPLE:
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_grid_1, viewGroup, false);
                    break;
                case GRID_DETAILED:
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_grid_2, viewGroup, false);
                    break;
                case LIST_SIMPLE:
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_simple_list_season, viewGroup, false);
                    break;
                case LIST_DETAILED:
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_simple_list_season, viewGroup, false);
                    break;
                default:
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_simple_list_season, viewGroup, false);
                    break;
            }

        } catch (OutOfMemoryError e) {

            // If inflation runs out of memory, an empty placeholder holder is returned instead; it
            // is not a SeasonHolder, so bindViewHolder hides it rather than binding it.
            return new BaseViewHolder(new View(SeriesMateApp.getAppContext()));

        }

        return new SeasonHolder(itemView);

    }

    /**
     * position is the id of the clicked menu item, which showPopupMenu set to the action's index
     * in menuTypes. WATCHEDLIST and WATCH_ALL both add the season to history, COLLECTION and
     * COLLECT_ALL both add it to the collection, and the NONE actions remove it.
     */
    private void handleMenuAction(final RecyclerView.ViewHolder holder, ArrayList<ListActionItem> menuTypes, int position) {

        switch (menuTypes.get(position).getAction()) {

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

            case ADD_CUSTOM_LIST:

                CustomListsDialog.getInstance().showCustomLists(activity, realm, show, item);

                break;

            case REMOVE_CUSTOM_LIST:

                // The removal call only needs the list's slug, taken from the inherited filter
                // field, so a bare CustomList carries just that.
                CustomList customList = new CustomList();
                customList.getIds().setSlug(filter);

                TraktApi.getInstance().removeFromCustomList(customList, show, item, new TraktApi.ApiResultCallback<SyncResponse>() {
                    @Override
                    public void onResult(Response response, boolean success, SyncResponse syncResponse) {

                        // The row is removed only on success and only when the owning adapter is a
                        // RecyclerViewAllItemsAdapter, using the holder's current adapter position
                        // because rows may have moved since binding; the result message shows
                        // either way.
                        if(success && adapter instanceof RecyclerViewAllItemsAdapter) {

                                ((RecyclerViewAllItemsAdapter)adapter).removeItem(holder.getAdapterPosition());

                        }

                        UiUtils.showResultMessage(activity, success);
                    }
                });


                break;

            default:

        }

    }

    /**
     * Caches the season-specific views of an inflated row. Any id missing from the chosen layout
     * leaves its field null, which is why bindViewHolder checks each one.
     */
    public static class SeasonHolder extends BaseMediaAdapter.BaseViewHolder {

        public TextView numberEpisodes;
        public ProgressBar progressBar;
        public RelativeLayout progressWrapper;
        public TextView progressText;
        public TextView progressDescription;
        public TextView overview;

        public SeasonHolder(View view) {
            super(view);

            this.numberEpisodes = view.findViewById(R.id.number_episodes);

            progressWrapper = view.findViewById(R.id.rl_progress_watched_wrapper);

            // When the layout wraps the progress bar together with a percentage label, the bar is
            // searched within that wrapper; otherwise the whole row is searched.
            if(progressWrapper!=null) {
                progressBar = progressWrapper.findViewById(R.id.pb_progress_main);
            } else {
                progressBar = view.findViewById(R.id.pb_progress_main);
            }

            progressText = view.findViewById(R.id.tv_progress_main);

            progressDescription = view.findViewById(R.id.tv_progress_description);

        }
    }


    /**
     * Valid only when the bound item is a Season and its own isValid check passes; any other item
     * type gets its row hidden.
     */
    @Override
    public boolean isDataValid() {

        return (item instanceof Season && ((Season) item).isValid());

    }

    /**
     * Order matters here: the show is resolved before bindViews, and season is assigned before the
     * validity check. A missing show is stubbed before bindImages and the menu need its ids. Rows
     * that are not SeasonHolders, or that hold invalid data, are set to GONE.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder vh, int position) {

        this.position = position;


        if (vh instanceof SeasonHolder) {

            final SeasonHolder holder = (SeasonHolder) vh;

            // The database lookup runs only while no show is known and images have not been
            // requested yet.
            if(!imagesRequested && show == null) {

                show = DatabaseManager.getInstance().getShowOf(realm, item);

            }

            // bindViews runs before the validity check, so common fields are set even on rows
            // that are then hidden.
            this.bindViews(holder);

            if(item instanceof Season)
            season = (Season) item;

            if (!this.isDataValid()) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }

            // Without a stored show, a stub is built from the season's show ids so bindImages and
            // the menu actions still have ids. If the Trakt id string fails to parse, only the
            // TMDB id is set.
            if (show == null) {

                show = new Show();

                try {

                    show.getIds().setTrakt(Integer.parseInt(season.getShowId()));
                    show.getIds().setTmdb(season.getShowTmdbId());
                } catch (Exception e) { }

                show.getIds().setTmdb(season.getShowTmdbId());
            }

            if (holder != null) {

                // Visibility is set back to VISIBLE because a recycled view may have been hidden
                // by an earlier invalid bind.
                holder.itemView.setVisibility(View.VISIBLE);

                // Transition names exist from API 21, so older devices skip naming the poster for
                // the shared transition.
                if (holder.posterView != null && UiUtils.isApiAtLeast(21)) {
                    holder.posterView.setTransitionName(activity.getString(R.string.transition_poster_season));
                }

                if(holder.title != null) {

                    // Season number 0 gets the specials title; any other number fills the season
                    // title template, e.g. 3 gives the title for season 3.
                    if(season.getNumber() == 0) {
                        holder.title.setText(activity.getString(R.string.title_season_specials));
                    } else {
                        holder.title.setText(String.format(activity.getString(R.string.title_season), season.getNumber()));
                    }
                }


                if (holder.numberEpisodes != null) {

                    // The episode count is shown only when positive; otherwise it is hidden so a
                    // recycled row shows no stale count.
                    if(season.getEpisodeCount() > 0) {

                        holder.numberEpisodes.setVisibility(View.VISIBLE);

                        holder.numberEpisodes.setText(
                                activity.getString(R.string.list_season_num_episodes, season.getEpisodeCount())
                        );
                    } else {
                        holder.numberEpisodes.setVisibility(View.GONE);
                    }

                }

                if (holder.overview != null) {
                    holder.overview.setText(season.getOverview());
                }

                if (holder.progressBar != null) {

                    if(season.getEpisodeCount() > 0) {

                        // The bar counts episodes, not percent: 10 episodes with 4 completed gives
                        // max 10, progress 4 and the label 40%.
                        holder.progressBar.setMax(season.getEpisodeCount());
                        holder.progressBar.setProgress(season.getCompleted());

                        holder.progressBar.setVisibility(View.VISIBLE);

                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.VISIBLE);
                            // The cast to int truncates, so 2 of 3 episodes (66.67) shows as 66%.
                            holder.progressText.setText((int) getWatchedPercentage() + "%");
                        }

                    } else {

                        // With no episodes the label is emptied and the bar is hidden and reset to
                        // 0, so a recycled row does not keep the previous season's progress.
                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.GONE);
                            holder.progressText.setText("");
                        }

                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                    }

                }


                if (holder.progressDescription != null) {

                    if(season.getEpisodeCount() > 0) {

                        // For example, 10 episodes with 4 completed leaves 6 and selects the
                        // in-progress text; 0 or fewer remaining selects the completed text with
                        // completed and total counts.
                        int remainingEpisodes = season.getEpisodeCount() - season.getCompleted();

                        if(remainingEpisodes > 0) {

                            holder.progressDescription.setText(
                                    activity.getString(R.string.list_watched_progress, season.getCompleted(), season.getEpisodeCount(), remainingEpisodes)
                            );

                        } else {

                            holder.progressDescription.setText(
                                    activity.getString(R.string.list_watched_progress_complete, season.getCompleted(), season.getEpisodeCount())
                            );

                        }

                        holder.progressDescription.setVisibility(View.VISIBLE);

                    } else {

                        holder.progressDescription.setVisibility(View.GONE);

                    }

                }

                if (holder.overflowMenu != null) {
                    // A new listener is set on every bind so the menu opens for the holder that
                    // was bound most recently.
                    holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showPopupMenu(holder);

                        }
                    });

                }

                this.bindImages(holder, show);

                bindRating(holder);

            } else if (vh != null) {
                vh.itemView.setVisibility(View.GONE);
            }

        } else {
            vh.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Share of the season's episodes in the collection, e.g. 3 collected of 12 gives 25.0; returns
     * 0 when no season has been bound.
     */
    public double getCollectedPercentage() {

        if(season != null) {

            return ((double) season.getCollected() / season.getEpisodeCount()) * 100;

        }

        return 0;

    }

    /**
     * Same calculation with completed episodes; it drives the progress label and decides whether
     * the menu offers watching the remaining episodes.
     */
    public double getWatchedPercentage() {

        if(season != null) {

            return ((double) season.getCompleted() / season.getEpisodeCount()) * 100;

        }

        return 0;

    }

    @Override
    public int getViewType() {
        return Values.ITEM.SEASON.ordinal();
    }


    /**
     * Builds the menu from the current state. Watch and collect remaining appear only below 100
     * percent, and rating and watchlist entries appear only when the row lacks its own rating or
     * watchlist view. The watchlist label follows whether the item is already listed. Adding to a
     * custom list is always offered; removing is offered only when the row is highlighted.
     */
    public void showPopupMenu(final BaseViewHolder holder) {

        final ArrayList<ListActionItem> menuTypes = new ArrayList<>();

        if(getWatchedPercentage() < 100) {

            // Each action's sort order is the list size before it is added, which is its index.
            // For a fully watched but not fully collected season, COLLECT_ALL gets 0.
            menuTypes.add(new ListActionItem(ListActionItem.ActionType.WATCH_ALL, activity.getString(R.string.watch_remaining), menuTypes.size()));

        }

        if(getCollectedPercentage() < 100) {

            menuTypes.add(new ListActionItem(ListActionItem.ActionType.COLLECT_ALL, activity.getString(R.string.collect_remaining), menuTypes.size()));

        }

        if(holder.ratingView == null) {

            menuTypes.add(new ListActionItem(ListActionItem.ActionType.RATED, activity.getString(R.string.rate_this), menuTypes.size()));

        }

        if(holder.watchlistView == null) {

            menuTypes.add(new ListActionItem(ListActionItem.ActionType.WATCHLIST, activity.getString(item.isInWatchlist() ? R.string.remove_from_watchlist : R.string.add_to_watchlist), menuTypes.size()));

        }

        menuTypes.add(new ListActionItem(ListActionItem.ActionType.ADD_CUSTOM_LIST, activity.getString(R.string.add_to_custom_list), menuTypes.size()));


        if(highlighted) {

            menuTypes.add(new ListActionItem(ListActionItem.ActionType.REMOVE_CUSTOM_LIST, activity.getString(R.string.remove_from_custom_list), menuTypes.size()));

        }


        PopupMenu popup = new PopupMenu(activity, holder.overflowMenu);

        // Each menu item id is the index of its action in menuTypes
        for(ListActionItem item : menuTypes) {

            popup.getMenu().add(0, item.getSortOrder(), 0, item.getName());

        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Here item is the clicked MenuItem, shadowing the adapter's item field; its id
                // indexes back into menuTypes.
                handleMenuAction(holder, menuTypes, item.getItemId());
                return true;
            }
        });

    }
}
