/*
 * Binds a Trakt show to a RecyclerView row and handles the actions offered from that row. A static
 * factory inflates a layout chosen from the saved show view mode, and bindViewHolder fills
 * whichever of the ShowViewHolder views that layout contains, skipping the ones findViewById left
 * null. Progress and next-episode data sit in three fields that ensureProgressLoaded fills from
 * Realm before binding reads them. Whether a row shows collection or watch figures depends on
 * store and settings, and binding, menu building and menu handling all test this. showItemMenu
 * gives each action its list index as the popup item id, and onMenuAction maps that id back to a
 * TraktSync, TraktApi or dialog call.
 */
package com.dordabex.seriesmate.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Progress;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment.FilterType;
import com.dordabex.seriesmate.fragment.TraktItemsFragment.ListSource;
import com.dordabex.seriesmate.fragments.dashboard.ItemsPresenter;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.notifications.NotificationsHelper;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.callback.ValueListener;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;
import com.dordabex.seriesmate.widgetconfig.WidgetRefresher;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Row adapter for one show item. It caches the show's watched and collected progress and its next
 * episode in fields, so bindViewHolder and showItemMenu read them without querying Realm again.
 */
public class ShowItem extends BaseMediaAdapter {

    /**
     * Collection progress, found in ensureProgressLoaded by the Realm primary key "cp" plus the
     * show's key. It stays null when no such row exists, and a null value hides the collection
     * description line.
     */
    protected Progress collectedProgress;
    /**
     * Next episode to collect or watch, set by loadProgress or the setter. A null value hides the
     * next-episode title and release views, leaves the checkbox unchecked and drops the
     * mark-episode entry from the overflow menu.
     */
    protected Episode nextEpisode;
    /**
     * Watch progress, found by the primary key "wp" plus the show's key. When it is null the
     * watched description is hidden, and a watchlisted show takes its aired count from the show
     * itself.
     */
    protected Progress watchedProgress;

    /**
     * Passes every collaborator to the base adapter. The progress fields start null until the
     * setters or ensureProgressLoaded fill them.
     */
    public ShowItem(FragmentActivity activity, RefreshCallback listener,
            RecyclerView.Adapter adapter,
            RecyclerView recyclerView, TraktItem item, Realm realm) {
        super(activity, listener, adapter, recyclerView, item, realm);
    }

    /**
     * Picks the row layout from the saved view mode for shows, and returns a ShowViewHolder for
     * any layout it inflates. In the two list modes a horizontal list still gets the grid cell,
     * because a full-width card cannot sit in a sideways list.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, boolean horizontal) {
        View row;
        ViewMode mode = PreferenceUtils.getViewMode(Values.ITEM.SHOW);
        // FilterType.ALL overrides the preference, so those rows always use the simple grid cell
        // whatever mode the user chose.
        if (rowSettings == FilterType.ALL) {
            mode = ViewMode.GRID_SIMPLE;
        }
        // Inflation runs inside a try so that running out of memory while building the row is
        // caught below instead of ending the app.
        try {
            switch (mode) {
                case GRID_SIMPLE:
                    row = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false);
                    break;
                case GRID_DETAILED:
                    row = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_2, parent, false);
                    break;
                case LIST_SIMPLE:
                    // For example, a horizontal carousel in LIST_SIMPLE mode gets row_grid_1,
                    // while the same mode in a vertical list gets row_show_card.
                    row = horizontal ? LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false)
                            : LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_show_card, parent, false);
                    break;
                case LIST_DETAILED:
                    // LIST_DETAILED follows the same rule: grid cell when horizontal, simple list
                    // row otherwise.
                    row = horizontal ? LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false)
                            : LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_simple_list_show, parent, false);
                    break;
                // Any other mode falls back to the simple grid cell.
                default:
                    row = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false);
                    break;
            }
        }
        catch (OutOfMemoryError e) {
            // On OutOfMemoryError an empty view is wrapped in a plain BaseViewHolder.
            // bindViewHolder sees that it is not a ShowViewHolder and hides it, so the list keeps
            // working with a blank slot.
            row = new View(SeriesMateApp.getAppContext());
            return new BaseViewHolder(row);
        }
        return new ShowViewHolder(row);
    }

    /**
     * Runs the action the user picked from the popup. clickItem is the menu item id, which
     * showItemMenu set to that action's index in actions, so actions.get(clickItem) returns the
     * same entry. Passing null as the last argument to the TraktSync calls means no completion
     * callback is given.
     */
    private void onMenuAction(final RecyclerView.ViewHolder holder, ArrayList<ListActionItem> actions, int clickItem) {
        switch (actions.get(clickItem).getAction()) {
            // Adds the whole show to watch history with SyncType.ADD.
            case WATCHEDLIST:
                TraktSync
                        .exportShowHistory(activity, realm, (Show) item, TraktApi.SyncType.ADD, null);
                break;
            case WATCH_ALL:
                TraktSync
                        .exportShowHistory(activity, realm, (Show) item, TraktApi.SyncType.ADD, null);
                break;
            // SyncType.REMOVE clears the show's history through the same export call used for
            // adding.
            case WATCH_NONE:
                TraktSync
                        .exportShowHistory(activity, realm, (Show) item, TraktApi.SyncType.REMOVE,
                                null);
                break;
            // Same watchlist toggle that the follow button makes in bindViewHolder.
            case WATCHLIST:
                TraktSync
                        .toggleShowWatchlist(activity, realm, (Show) item, null);
                break;
            // Collection actions mirror the history ones: ADD collects the whole show and REMOVE
            // clears it.
            case COLLECTION:
                TraktSync
                        .exportShowCollection(activity, realm, (Show) item, TraktApi.SyncType.ADD,
                                null);
                break;
            case COLLECT_ALL:
                TraktSync
                        .exportShowCollection(activity, realm, (Show) item, TraktApi.SyncType.ADD,
                                null);
                break;
            case COLLECT_NONE:
                TraktSync
                        .exportShowCollection(activity, realm, (Show) item, TraktApi.SyncType.REMOVE,
                                null);
                break;
            case RATED:
                RatingDialog
                        .showRatingDialogForShow(activity, realm, (Show) item, null);
                break;
            // Uses the same collection-or-history test as the row checkbox in bindViewHolder, so
            // the menu entry and the checkbox change the same list for nextEpisode.
            case WATCH_NEXT_EPISODE:
                if (store == ListSource.COLLECTION || settings == FilterType.COLLECTED) {
                    TraktSync
                            .toggleCollection(activity, realm, (Show) item, nextEpisode, null);
                } else {
                    TraktSync
                            .toggleHistory(activity, realm, (Show) item, nextEpisode, null);
                }
                break;
            case ADD_CUSTOM_LIST:
                // The item is passed twice, once cast to Show and once as the generic TraktItem.
                CustomListsDialog
                        .getInstance().showCustomLists(activity, realm, (Show) item, item);
                break;
            case REMOVE_CUSTOM_LIST:
                // Only the slug is set on the new CustomList, and filter supplies it, so the
                // request names the list by slug alone.
                CustomList list = new CustomList();
                list.getIds().setSlug(filter);
                // The position is read now, before the asynchronous call, because the holder may
                // be rebound to another item by the time the result arrives. NO_POSITION means the
                // row is no longer in the adapter, and the removal is then skipped.
                final int removePosition = holder.getAdapterPosition();
                TraktApi.getInstance()
                        .removeFromCustomList(list, (Show) item, item, new TraktApi
                                .ApiResultCallback<SyncResponse>() {
                            @Override
                            public void onResult(Response response, boolean success,
                                    SyncResponse responseData) {
                                if (success) {
                                    // Only a RecyclerViewAllItemsAdapter gets the row removed on
                                    // success; other adapter types leave it in place. The result
                                    // message is shown either way.
                                    if (adapter instanceof RecyclerViewAllItemsAdapter
                                            && removePosition != RecyclerView.NO_POSITION) {
                                        ((RecyclerViewAllItemsAdapter) adapter)
                                                .removeItem(removePosition);
                                    }
                                }
                                UiUtils.showResultMessage(activity, success);
                            }
                        });
                break;
            case HIDE_SHOW:
                // The hidden section is derived from store and settings. When getHiddenSection
                // returns null no request is sent, and the tap has no effect.
                final Values.HIDDEN_SECTION section = ItemsPresenter
                        .getHiddenSection(store, settings);
                if (section != null) {
                    // addHiddenItems takes a list, so the single item is wrapped in a one-element
                    // list.
                    CopyOnWriteArrayList<TraktItem> hidden = new CopyOnWriteArrayList<>();
                    hidden.add(item);
                    TraktApi.getInstance()
                            .addHiddenItems(section, hidden, new TraktApi.ApiResultCallback<SyncResponse>() {
                                @Override
                                public void onResult(Response response, boolean success,
                                        SyncResponse responseData) {
                                    // The result can arrive after the row's activity is gone. A
                                    // null activity ends the callback before any snackbar or
                                    // database work.
                                    if (activity == null) {
                                        return;
                                    }
                                    if (success) {
                                        // Local changes need a Show and an open Realm. If either
                                        // is missing, the success snackbar is skipped as well as
                                        // the flag updates.
                                        if (item instanceof Show && realm != null
                                                && !realm.isClosed()) {
                                            final Show show = (Show) item;
                                            UiUtils.showSnackbar(activity, activity
                                                    .getString(R.string.hide_this_success,
                                                            show.getTitle()), null);
                                            // Only a managed, Realm-stored show is changed inside
                                            // a transaction. An unmanaged copy gets the snackbar
                                            // but no local flags.
                                            if (show.isManaged()) {
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        // Each section sets its own hidden flag and notifies
                                                        // its own consumers. CALENDAR also turns off
                                                        // notifications, refreshes the listener and calendar
                                                        // widgets and reschedules episode notifications. The
                                                        // two progress sections post a DataSourceEvent for
                                                        // the watched or collection source. A section
                                                        // without a case here changes nothing locally.
                                                        switch (section) {
                                                            case CALENDAR:
                                                                show.setHiddenCalendar(true);
                                                                show.setNotifications(false);
                                                                if (listener != null) {
                                                                    listener.onRefresh();
                                                                }
                                                                WidgetRefresher
                                                                        .notifyCalendarWidgets();
                                                                NotificationsHelper
                                                                        .scheduleEpisodesNotifications(
                                                                                activity);
                                                                break;
                                                            case PROGRESS_WATCHED:
                                                                show.setIsHidden(true);
                                                                EventBus.getDefault()
                                                                        .post(
                                                                                new DataSourceEvent(
                                                                                        Values.DATASOURCE.WATCHEDLIST));
                                                                break;
                                                            case PROGRESS_COLLECTED:
                                                                show.setHiddenCollected(true);
                                                                EventBus.getDefault()
                                                                        .post(
                                                                                new DataSourceEvent(
                                                                                        Values.DATASOURCE.COLLECTION));
                                                                break;
                                                        }
                                                    }
                                                });
                                            }
                                            // RECOMMENDATIONS has no case in the transaction, so
                                            // its only local effect is a listener refresh of the
                                            // list.
                                            if (listener != null
                                                    && section == Values
                                                    .HIDDEN_SECTION.RECOMMENDATIONS) {
                                                listener.onRefresh();
                                            }
                                        }
                                    } else {
                                        // Failure shows the generic result message and leaves the
                                        // row untouched.
                                        UiUtils.showResultMessage(activity, false);
                                    }
                                }
                            });
                }
                break;
        }
    }

    /**
     * Holds optional views. Each layout chosen in createViewHolder contains only some of them, so
     * any field may be null, and bindViewHolder checks them before use.
     */
    public static class ShowViewHolder extends BaseViewHolder {

        public CheckBox watchedCheckBox;

        public RelativeLayout progressWrapper;
        public TextView progressText;
        public ProgressBar progressBar;
        public TextView progressDescription;
        public TextView nextEpisodeTitle;

        public TextView nextEpisodeRelease;
        public View nextEpisodeWrapper;

        public View followWrapper;
        public TextView networkText;
        public TextView statusText;
        public TextView genresText;
        public View followButton;

        public ShowViewHolder(View itemView) {
            super(itemView);
            // The progress bar is looked up inside the progress wrapper when the layout has one,
            // and anywhere in the row otherwise.
            progressWrapper = (RelativeLayout) itemView
                    .findViewById(R.id.rl_progress_watched_wrapper);
            if (progressWrapper != null) {
                progressBar = (ProgressBar)progressWrapper.findViewById(R.id.pb_progress_main);
            }
            else {
                progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress_main);
            }
            progressText = (TextView) itemView.findViewById(R.id.tv_progress_main);
            progressDescription = (TextView) itemView.findViewById(R.id.tv_progress_description);
            nextEpisodeTitle = (TextView) itemView.findViewById(R.id.tv_next_episode_title);
            nextEpisodeRelease = (TextView) itemView.findViewById(R.id.tv_next_episode_release);
            nextEpisodeWrapper = itemView.findViewById(R.id.rl_next_episode_wrapper);
            watchedCheckBox = (CheckBox) itemView.findViewById(R.id.cb_watched_episode);
            followWrapper = itemView.findViewById(R.id.rl_follow_show_wrapper);
            networkText = (TextView) itemView.findViewById(R.id.tv_network);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            genresText = (TextView) itemView.findViewById(R.id.tv_genres);
            followButton = itemView.findViewById(R.id.btn_follow);

            // The light colours apply only for the white theme without the amoled option. The
            // first theme text colour goes to the progress text, description and next-episode
            // title, and the second to the release date.
            boolean isLightTheme = PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext()) && !PreferenceUtils
                    .isAmoledTheme(SeriesMateApp.getAppContext());

            if (progressText != null) {
                progressText.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),
                        isLightTheme ? R.color.text_color_white_theme1
                                : R.color.text_color_dark_theme1));
            }

            if (progressDescription != null) {
                progressDescription.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),
                        isLightTheme ? R.color.text_color_white_theme1
                                : R.color.text_color_dark_theme1));
            }

            if (nextEpisodeTitle != null) {
                nextEpisodeTitle.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),
                        isLightTheme ? R.color.text_color_white_theme1
                                : R.color.text_color_dark_theme1));
            }

            if (nextEpisodeRelease != null) {
                nextEpisodeRelease.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),
                        isLightTheme ? R.color.text_color_white_theme2
                                : R.color.text_color_dark_theme2));
            }
        }
    }

    /**
     * Setters let the owning list supply values it already loaded. ensureProgressLoaded then
     * queries only for progress fields that are still null.
     */
    public void setNextEpisode(Episode nextEpisode) {
        this.nextEpisode = nextEpisode;
    }

    public void setWatchedProgress(Progress progress) {
        watchedProgress = progress;
    }

    public void setCollectedProgress(Progress progress) {
        collectedProgress = progress;
    }

    /**
     * Getters expose the cached values; ensureProgressLoaded reads them to decide which queries to
     * run.
     */
    public Progress getCollectedProgress() {
        return collectedProgress;
    }

    public Episode getNextEpisode() {
        return nextEpisode;
    }

    public Progress getWatchedProgress() {
        return watchedProgress;
    }

    /**
     * Sets nextEpisode for a managed show only. In collection contexts it reads collected
     * progress, and for shows that are watched or on the watchlist it reads watched progress. When
     * neither applies, nextEpisode keeps whatever value it had before.
     */
    public void loadProgress() {
        if (item instanceof Show && ((Show) item).isManaged()) {
            Show tmpShow = ((Show) item);
            // store COLLECTION alone picks the collected branch, but settings COLLECTED also needs
            // the show to be in the collection. A COLLECTED filter on an uncollected show
            // therefore falls through to the watched test.
            if (store == ListSource.COLLECTION || (settings == FilterType.COLLECTED && tmpShow
                    .isInCollection())) {
                setNextEpisode(DatabaseManager.getInstance()
                        .getNextEpisode(realm, Values.PROGRESS.COLLECTED, tmpShow.getPrimaryKey()));
            } else if (tmpShow.isInWatchedlist() || tmpShow.isInWatchlist()) {
                setNextEpisode(DatabaseManager.getInstance()
                        .getNextEpisode(realm, Values.PROGRESS.WATCHED, tmpShow.getPrimaryKey()));
            }
        }
    }

    /**
     * Fills only the progress fields that are missing, then reloads the next episode. Example: for
     * a show whose primary key is 42 it looks up Progress rows "wp42" and "cp42". findFirst gives
     * null when a row is absent, which leaves the field null so the next call queries again.
     */
    public void ensureProgressLoaded() {
        if (item instanceof Show && ((Show) item).isManaged()) {
            Show show = (Show) item;

            if (getWatchedProgress() == null) {
                RealmQuery progresses = realm.where(Progress.class);
                progresses.equalTo("primaryKey", "wp" + show.getPrimaryKey());
                setWatchedProgress((Progress) progresses.findFirst());
            }

            if (getCollectedProgress() == null) {
                RealmQuery progresses = realm.where(Progress.class);
                progresses.equalTo("primaryKey", "cp" + show.getPrimaryKey());
                setCollectedProgress((Progress) progresses.findFirst());
            }

            // loadProgress runs even when both progress values were already set, so nextEpisode is
            // refreshed on every call.
            loadProgress();
        }
    }

    @Override
    public int getViewType() {
        return Values.ITEM.SHOW.ordinal();
    }

    @Override
    public boolean isDataValid() {
        return (item instanceof Show) && ((Show) item).isValid();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder1, int i) {
        // position is stored before any early return, and it forms part of the poster transition
        // name.
        this.position = i;
        // A plain BaseViewHolder from the out-of-memory path in createViewHolder is hidden here.
        if (!(holder1 instanceof ShowViewHolder)) {
            holder1.itemView.setVisibility(View.GONE);
            return;
        }
        final ShowViewHolder holder = (ShowViewHolder) holder1;
        bindViews(holder);
        if (!(item instanceof Show)) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        final Show show = (Show) item;
        if (holder != null) {
            // Invalid Realm data or a blank title hides the row instead of showing an empty card.
            if (!isDataValid() || TextUtils.isEmpty(show.getTitle())) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // Transition names need API 21. Appending position keeps them unique per row; for
            // example the fourth row gets the prefix followed by 3.
            if (holder.posterView != null && UiUtils.isApiAtLeast(21)) {
                holder.posterView.setTransitionName(
                        activity.getString(R.string.transition_poster) + position);
            }
            // A row counts as horizontal only when the list's layout manager scrolls sideways.
            // Without a RecyclerView or layout manager the row is treated as vertical.
            boolean isHorizontalList = (recyclerView != null && recyclerView.getLayoutManager()
                    != null) ? recyclerView.getLayoutManager().canScrollHorizontally() : false;
            if (isHorizontalList) {
                // In a horizontal list the cell width is fixed to the poster dimension. A row
                // whose layout params are not GridLayoutManager params cannot be sized this way
                // and is hidden.
                if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView
                            .getLayoutParams();
                    layoutParams.width = (int) activity.getResources()
                            .getDimension(R.dimen.profile_poster_width_horizontal_list);
                    holder.itemView.setLayoutParams(layoutParams);
                }
                else {
                    holder.itemView.setVisibility(View.GONE);
                    return;
                }
            }
            // Made visible explicitly because a recycled holder may have been hidden by an earlier
            // bind.
            holder.itemView.setVisibility(View.VISIBLE);
            if (holder.title != null) { holder.title.setText(show.getTitle()); }

            // Both percentages are read up front, and the branch below picks the one that matches
            // the list context.
            double watchedPercent = show.getPercentageWatched();
            double collectedPercent = show.getPercentageCollected();
            // Collection context means store COLLECTION or settings COLLECTED, the same test used
            // by the checkbox and the overflow menu.
            if (store == ListSource.COLLECTION
                    || settings == FilterType.COLLECTED) {
                if (holder.progressBar != null) {
                    // The bar appears for any collected share or when the show is in the
                    // collection, so a collected show at 0% shows an empty bar. The cast to int
                    // truncates: 66.7 is shown as 66% and sets progress to 66.
                    if (collectedPercent > 0 || show.isInCollection()) {
                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.VISIBLE);
                            // progressText is written only when the wrapper exists, since layouts
                            // without the wrapper are used without it.
                            holder.progressText.setText((int) collectedPercent + "%");
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress((int) collectedPercent);
                    }
                    else {
                        // The hidden state also clears the text and zeroes the bar, so a recycled
                        // row never carries another show's figures.
                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.GONE);
                            holder.progressText.setText("");
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                    }
                }
                if (holder.progressDescription != null) {
                    // The description needs loaded collection progress and a show in the library;
                    // otherwise it is cleared and hidden.
                    if (collectedProgress != null) {
                        if (UiUtils.isInLibrary(show)) {
                            // Example: aired 10 and completed 7 gives 3 missing, and the
                            // three-number string. Aired 10 and completed 10 gives 0, and the
                            // complete string, which is also used when the difference is negative.
                            int airedNotCollected =
                                    collectedProgress.getAired() - collectedProgress.getCompleted();
                            if (airedNotCollected > 0) {
                                holder.progressDescription.setText(activity
                                        .getString(R.string.list_collected_progress,
                                                collectedProgress.getCompleted(),
                                                collectedProgress.getAired(), airedNotCollected));
                            }
                            else {
                                holder.progressDescription.setText(activity
                                        .getString(R.string.list_collection_progress_complete,
                                                collectedProgress.getCompleted(),
                                                collectedProgress.getAired()));
                            }
                            holder.progressDescription.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.progressDescription.setText("");
                            holder.progressDescription.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.progressDescription.setText("");
                        holder.progressDescription.setVisibility(View.GONE);
                    }
                }
            }
            else {
                if (holder.progressBar != null) {
                    // The maximum is fixed at 100 so that the truncated percentage fills the bar
                    // in proportion.
                    holder.progressBar.setMax(100);
                    // A show with any watched share, or one that is watched or on the watchlist,
                    // shows the bar, so a watchlisted show at 0% shows an empty one.
                    if (watchedPercent > 0 || show.isInWatchedlist() || show.isInWatchlist()) {
                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.VISIBLE);
                            holder.progressText.setText((int) watchedPercent + "%");
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress((int) watchedPercent);
                    }
                    else {
                        if (holder.progressWrapper != null) {
                            holder.progressWrapper.setVisibility(View.GONE);
                            holder.progressText.setText("");
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                    }
                }
                if (holder.progressDescription != null) {
                    // The watched description is for library shows with loaded watch progress that
                    // are not on the watchlist. Example: aired 12 and completed 9 shows 9, 12 and
                    // 3 remaining, while completed equal to aired uses the complete string.
                    if (watchedProgress != null && !show.isInWatchlist() && UiUtils
                            .isInLibrary(show)) {
                        int airedNotWatched =
                                watchedProgress.getAired() - watchedProgress.getCompleted();
                        if (airedNotWatched > 0) {
                            holder.progressDescription.setText(activity
                                    .getString(R.string.list_watched_progress,
                                            watchedProgress.getCompleted(),
                                            watchedProgress.getAired(), airedNotWatched));
                        }
                        else {
                            holder.progressDescription.setText(activity
                                    .getString(R.string.list_watched_progress_complete,
                                            watchedProgress.getCompleted(),
                                            watchedProgress.getAired()));
                        }
                        holder.progressDescription.setVisibility(View.VISIBLE);
                    }
                    else if (show.isInWatchlist()) {
                        holder.progressDescription.setVisibility(View.VISIBLE);
                        if (watchedProgress != null) {
                            holder.progressDescription.setText(activity
                                    .getString(R.string.list_watchlist_progress,
                                            show.getTitle(),
                                            watchedProgress.getAired()));
                        }
                        else if (show.getAiredEpisodes() > 0) {
                            holder.progressDescription
                                    .setText(activity
                                            .getString(R.string.list_watchlist_progress,
                                                    show.getTitle(), show.getAiredEpisodes()));
                        }
                        else {
                            holder.progressDescription.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.progressDescription.setText("");
                        holder.progressDescription.setVisibility(View.GONE);
                    }
                }
            }

            // The next-episode line needs both views, a loaded nextEpisode and a show in the
            // library; in every other case the wrapper is hidden.
            if (holder.nextEpisodeTitle != null && holder.nextEpisodeWrapper != null) {
                if (nextEpisode != null && UiUtils.isInLibrary(show)) {
                    holder.nextEpisodeWrapper.setVisibility(View.VISIBLE);
                    if (nextEpisode != null) {
                        // An episode with a title shows season and number as a pair followed by
                        // the title.
                        if (!TextUtils.isEmpty(nextEpisode.getTitle())) {
                            holder.nextEpisodeTitle.setText(activity
                                    .getString(R.string.list_episode_with_number,
                                            UiUtils.formatPair(
                                                    nextEpisode.getSeason(),
                                                    nextEpisode.getNumber()
                                            ),
                                            nextEpisode.getTitle()));
                        }
                        else {
                            // Without a title, the literal "Episode" plus the number takes the
                            // title's place; for example season 2 episode 5 shows the pair with
                            // "Episode 5".
                            holder.nextEpisodeTitle.setText(activity
                                    .getString(R.string.list_episode_with_number,
                                            UiUtils.formatPair(
                                                    nextEpisode.getSeason(),
                                                    nextEpisode.getNumber()
                                            ),
                                            "Episode " + nextEpisode.getNumber()));
                        }
                    }
                    else {
                        holder.nextEpisodeWrapper.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.nextEpisodeWrapper.setVisibility(View.GONE);
                }
            }

            if (holder.nextEpisodeRelease != null) {
                // Hidden first, then shown only for a next episode whose air timestamp is above
                // zero, so a zero timestamp leaves the line empty.
                holder.nextEpisodeRelease.setVisibility(View.GONE);
                if (nextEpisode != null) {
                    if (nextEpisode != null
                            && nextEpisode.getFirstAiredTimeStamp() > 0) {
                        // The air time is worked out for this show from the episode timestamp. A
                        // past date shows only the full date, while a future one adds the time and
                        // a relative day label in parentheses.
                        DateTime dateTime = DateTimeUtils
                                .getAirDateTime(show, nextEpisode.getFirstAiredTimeStamp());
                        String subText = DateTimeUtils.formatFullDate(dateTime);
                        subText += (DateTimeUtils
                                .isInPast(dateTime) ? "" : " " + DateTimeUtils
                                .formatTime(dateTime) + " (" + DateTimeUtils
                                .getRelativeDayLabel(activity, dateTime) + ")");
                        holder.nextEpisodeRelease.setText(subText);
                        holder.nextEpisodeRelease.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.nextEpisodeRelease.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.nextEpisodeRelease.setVisibility(View.GONE);
                }
            }

            if (holder.watchedCheckBox != null) {
                // Reset to unchecked first, so a recycled row without a next episode never keeps
                // an old tick.
                holder.watchedCheckBox.setChecked(false);
                if (nextEpisode != null) {
                    // The tick reflects the list in context: collected in collection contexts,
                    // watched elsewhere.
                    if (store == ListSource.COLLECTION
                            || settings == FilterType.COLLECTED) {
                        holder.watchedCheckBox.setChecked(nextEpisode.isInCollection());
                    }
                    else {
                        holder.watchedCheckBox.setChecked(nextEpisode.isInWatchedlist());
                    }
                }
                // The listener is attached again on every bind, so it captures this row's show and
                // nextEpisode instead of those of an earlier item.
                holder.watchedCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs the CheckBox has already toggled itself, so the
                        // state before the click is the inverse of isChecked(). For example,
                        // ticking an empty box gives wasChecked false.
                        final boolean wasChecked = !holder.watchedCheckBox.isChecked();
                        if (store == ListSource.COLLECTION
                                || settings == FilterType.COLLECTED) {
                            TraktSync.toggleCollection(activity, realm, show, nextEpisode,
                                    new ValueListener() {
                                        @Override
                                        public void onValueChanged(boolean success) {
                                            // A failed toggle restores the box to its state before
                                            // the click; a successful one keeps the new state.
                                            if (!success) {
                                                holder.watchedCheckBox.setChecked(wasChecked);
                                            }
                                        }
                                    });
                        }
                        else {
                            // Outside collection contexts the watch history is toggled instead,
                            // with the same restore-on-failure rule as the collection branch.
                            TraktSync.toggleHistory(activity, realm, show, nextEpisode,
                                    new ValueListener() {
                                        @Override
                                        public void onValueChanged(boolean success) {
                                            if (!success) {
                                                holder.watchedCheckBox.setChecked(wasChecked);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }

            if (holder.overflowMenu != null) {
                // The overflow button opens the popup built from this row's current state.
                holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showItemMenu(holder);
                    }
                });
            }

            if (holder.followWrapper != null) {
                // The follow area appears only for shows outside the library, and the details
                // below are bound only in that case too.
                holder.followWrapper.setVisibility(
                        UiUtils.isInLibrary(show) ? View.GONE : View.VISIBLE);
            }

            // Shows outside the library fill network, genres, follow button and status; each text
            // view is hidden when its value is empty.
            if (!UiUtils.isInLibrary(show)) {
                if (holder.networkText != null) {
                    if (!TextUtils.isEmpty(show.getNetwork())) {
                        holder.networkText.setVisibility(View.VISIBLE);
                        holder.networkText.setText(show.getNetwork());
                    }
                    else {
                        holder.networkText.setVisibility(View.GONE);
                    }
                }
                if (holder.genresText != null) {
                    // Genre names come pre-formatted as one string, and an empty result hides the
                    // view.
                    String genresTxt = UiUtils.formatGenreNames(show);
                    if (!TextUtils.isEmpty(genresTxt)) {
                        holder.genresText.setVisibility(View.VISIBLE);
                        holder.genresText.setText(genresTxt);
                    }
                    else {
                        holder.genresText.setVisibility(View.GONE);
                    }
                }

                if (holder.followButton != null) {
                    // The follow button toggles watchlist membership, the same call as the
                    // WATCHLIST menu action.
                    holder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TraktSync.toggleShowWatchlist(activity, realm, show, null);
                        }
                    });
                }

                if (holder.statusText != null) {
                    // The overview replaces the status only when both network and status are
                    // empty. It is allowed four lines, while a status string gets one.
                    if (!TextUtils.isEmpty(show.getOverview()) && TextUtils
                            .isEmpty(show.getNetwork()) && TextUtils.isEmpty(show.getStatus())) {
                        holder.statusText.setText(show.getOverview());
                        holder.statusText.setMaxLines(4);
                        holder.statusText.setVisibility(View.VISIBLE);
                    }
                    else {
                        // getStatusText turns the raw status into display text; an empty result
                        // clears and hides the view.
                        String statusTxt = UiUtils
                                .getStatusText(activity, show.getStatus());
                        if (!TextUtils.isEmpty(statusTxt)) {
                            holder.statusText.setText(statusTxt);
                            holder.statusText.setMaxLines(1);
                            holder.statusText.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.statusText.setText("");
                            holder.statusText.setMaxLines(1);
                            holder.statusText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Images and rating are bound last, only for rows that passed every visibility check.
            bindImages(holder, show);
            bindRating(holder);
        }
        else if (holder1 != null) {
            holder1.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the action list and a popup for it. Each action's sort order is actions.size() at the
     * moment it is added, so ids run 0, 1, 2 in the order added and onMenuAction can look an
     * action up in actions by id.
     */
    public void showItemMenu(final BaseViewHolder holder) {
        final ArrayList<ListActionItem> actions = new ArrayList<>();
        // The rate entry appears only when the row has no leftBar view.
        if (holder.leftBar == null) {
            actions.add(new ListActionItem(ListActionItem.ActionType.RATED,
                    activity.getString(R.string.rate_this),
                    actions.size()));
        }
        // The watchlist entry needs a row without a header, and either a watchlist list or a show
        // outside the library. Its label follows current membership: remove when listed, add
        // otherwise.
        if (holder.header == null) {
            if (store == ListSource.WATCHLIST || !UiUtils.isInLibrary((Show) item)) {
                actions.add(new ListActionItem(ListActionItem.ActionType.WATCHLIST,
                        activity.getString(
                                item.isInWatchlist() ? R.string.remove_from_watchlist
                                        : R.string.add_to_watchlist),
                        actions.size()));
            }
        }
        actions.add(new ListActionItem(ListActionItem.ActionType.ADD_CUSTOM_LIST,
                activity.getString(R.string.add_to_custom_list),
                actions.size()));

        // highlighted gates the remove-from-custom-list entry, whose handler uses filter as the
        // list slug.
        if (highlighted) {
            actions.add(new ListActionItem(ListActionItem.ActionType.REMOVE_CUSTOM_LIST,
                    activity.getString(R.string.remove_from_custom_list),
                    actions.size()));
        }

        if (nextEpisode != null) {
            // The mark-episode entry is offered only when the next episode is not yet collected
            // (collection contexts) or watched (all others) and the row has no next-episode area.
            // The cast requires a ShowViewHolder whenever nextEpisode is set.
            if (!((store == ListSource.COLLECTION || settings == FilterType.COLLECTED)
                    ? nextEpisode.isInCollection() : nextEpisode.isInWatchedlist())
                    && ((ShowViewHolder) holder).nextEpisodeWrapper == null) {
                // The label names the target list, collected in collection contexts and watched
                // elsewhere, with season and number formatted as a pair plus the episode title.
                String menuText = (store == ListSource.COLLECTION
                        || settings == FilterType.COLLECTED)
                        ? activity.getString(R.string.mark_episode_collected,
                                UiUtils.formatPair(nextEpisode.getSeason(),
                                        nextEpisode.getNumber()),
                                nextEpisode.getTitle())
                        : activity.getString(R.string.mark_episode_watched,
                                UiUtils.formatPair(nextEpisode.getSeason(),
                                        nextEpisode.getNumber()),
                                nextEpisode.getTitle());
                actions.add(new ListActionItem(ListActionItem.ActionType.WATCH_NEXT_EPISODE,
                        menuText,
                        actions.size()));
            }
        }

        // The hide entry is offered only for the RECOMMENDED and PROGRESS stores. Other stores,
        // and a null store, get none.
        if (store != null) {
            switch (store) {
                case RECOMMENDED:
                case PROGRESS:
                    actions.add(new ListActionItem(ListActionItem.ActionType.HIDE_SHOW,
                            activity.getString(R.string.menu_overflow_hide_this,
                                    item.getTitle()),
                            actions.size()));
                    break;
            }
        }

        // The popup is anchored to the overflow button of the same holder.
        PopupMenu popup = new PopupMenu(activity, holder.overflowMenu);
        for (ListActionItem action : actions) {
            // Every item has group 0 and order 0, so items keep insertion order; the item id
            // carries the action's index.
            popup.getMenu().add(0, action.getSortOrder(), 0, action.getName());
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu item id equals the action's index, so onMenuAction finds the chosen
                // action directly and the click is reported as handled.
                onMenuAction(holder, actions, menuItem.getItemId());
                return true;
            }
        });

    }
}
