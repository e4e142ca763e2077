/*
 * Binds one Trakt episode into a RecyclerView row and wires the row's actions to sync, dialogs and
 * a popup menu. createViewHolder picks a layout from the episode view-mode preference, and
 * EpisodeViewHolder looks up whichever optional views that layout contains. bindViewHolder fills
 * those views, resolving the episode's show from the database or building a stub Show from the
 * episode's ids. Row buttons update their label and tint before calling TraktSync and re-bind from
 * the stored flags when the listener reports false. showOptionsMenu offers only the actions whose
 * buttons the row lacks, and handleMenuAction runs the chosen one.
 */
package com.dordabex.seriesmate.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.checkin.CheckinDialog;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.episodesprofile.EpisodesProfileActivity;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.fragments.dashboard.ItemsPresenter;
import com.dordabex.seriesmate.fragment.TraktItemsFragment.FilterType;
import com.dordabex.seriesmate.notifications.NotificationsHelper;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.seasonsprofile.SeasonsProfileActivity;
import com.dordabex.seriesmate.seriesprofile.ShowProfileActivity;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.callback.ValueListener;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;
import com.dordabex.seriesmate.widgetconfig.WidgetRefresher;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Episode row adapter; the item, activity, realm, listener and recycler view come from
 * BaseMediaAdapter, and show is the only state added here.
 */
public class EpisodeAdapter extends BaseMediaAdapter {

    /**
     * Show that owns the episode; may be null from the constructor and is then filled in lazily
     * during binding.
     */
    Show show;

    /**
     * Passes everything except show to the base adapter; show may be null and is resolved later in
     * bindViewHolder.
     */
    public EpisodeAdapter(FragmentActivity activity, RefreshCallback listener, RecyclerView.Adapter adapter, RecyclerView recyclerView, Show show, TraktItem item, Realm realm) {
        super(activity, listener, adapter, recyclerView, item, realm);
        this.show = show;
    }

    /**
     * Static factory, so it cannot use instance state; the layout depends only on is_backdrop, the
     * stored view mode and rowSettings.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, boolean is_backdrop) {
        ViewMode viewMode = PreferenceUtils.getViewMode(Values.ITEM.EPISODE);
        // When rowSettings is FilterType.ALL, the stored preference is ignored and every row uses
        // the simple grid layout.
        if (rowSettings == FilterType.ALL)
            viewMode = ViewMode.GRID_SIMPLE;
        View view;
        try {
            // is_backdrop overrides the view mode entirely and always uses the backdrop layout.
            if (is_backdrop) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_episode_backdrop, parent, false);
            } else {
                switch (viewMode) {
                    case LIST_DETAILED:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_simple_list_episode, parent, false);
                        break;
                    case LIST_BACKDROP:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_episode_backdrop, parent, false);
                        break;
                    case LIST_SIMPLE:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_episode_card, parent, false);
                        break;
                    case GRID_SIMPLE:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_grid_1, parent, false);
                        break;
                    case GRID_DETAILED:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_grid_2, parent, false);
                        break;
                    default:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_episode_card, parent, false);
                        break;

                }
            }

        } catch (OutOfMemoryError oom) {
            // fall back to an empty row when inflating runs out of memory
            View miniView = new View(SeriesMateApp.getAppContext());
            // A plain BaseViewHolder is returned here, so bindViewHolder sees it is not an
            // EpisodeViewHolder and hides the row.
            return new BaseViewHolder(miniView);
        }
        // Layouts differ in which child views they contain, and the holder leaves missing ones
        // null.
        return new EpisodeViewHolder(view);
    }

    /**
     * Episodes share one view type, the ordinal of Values.ITEM.EPISODE.
     */
    @Override
    public int getViewType() {
        return Values.ITEM.EPISODE.ordinal();
    }

    /**
     * Data counts as valid only when item is an Episode and that episode reports itself valid; any
     * other item type fails.
     */
    @Override
    public boolean isDataValid() {
        return item instanceof Episode && ((Episode)item).isValid();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stores the bound position in the base field before anything else uses it.
        this.position = position;
        if (!(holder instanceof EpisodeViewHolder))
            holder.itemView.setVisibility(View.GONE);
        else {

            EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
            // The database lookup runs only while show is still null and imagesRequested is false;
            // once show is set, later binds reuse it.
            if (!imagesRequested && show == null)
                show = DatabaseManager.getInstance().getShowOf(realm, item);

            // Generic base binding runs before the validity check, so it also runs for rows that
            // end up hidden.
            bindViews(episodeHolder);

            if (item instanceof Episode && isDataValid()) {
                final Episode episode = (Episode) item;

                // Without a stored show, a stub Show carrying only the episode's ids is built so
                // the sync calls, dialogs and image loading still have a show to work with.
                if (show == null) {
                    show = new Show();
                    // getShowId returns a string; if it is not an integer, parseInt throws, the
                    // catch swallows it and the Trakt id stays unset.
                    try {
                        show.getIds().setTrakt(Integer.parseInt(episode.getShowId()));
                        show.getIds().setTmdb(episode.getShowTmdbId());
                    } catch (Exception e) {
                    }
                    // Repeats the TMDB assignment because a parse failure skips the one inside the
                    // try.
                    show.getIds().setTmdb(episode.getShowTmdbId());
                }
                if (episodeHolder != null) {
                    episodeHolder.itemView.setVisibility(View.VISIBLE);

                    // transition
                    if (episodeHolder.posterView != null && UiUtils.isApiAtLeast(21))
                        episodeHolder.posterView.setTransitionName(activity.getString(R.string.transition_cover_episode));

                    // title
                    if (episodeHolder.title != null)
                        episodeHolder.title.setText(episode.getTitle());
                    // show title
                    if (episodeHolder.showNameText != null) {
                        // The show name is hidden inside SeasonsProfileActivity and
                        // ShowProfileActivity.
                        if (show != null && !(activity instanceof SeasonsProfileActivity) && !(activity instanceof ShowProfileActivity)) {
                            episodeHolder.showNameText.setText(show.getTitle());
                            episodeHolder.showNameText.setVisibility(View.VISIBLE);
                        } else {
                            episodeHolder.showNameText.setVisibility(View.GONE);
                        }
                    }
                    // episode number
                    if (episodeHolder.episodeNumberText != null) {
                        episodeHolder.episodeNumberText.setText(UiUtils.formatPair(episode.getSeason(), episode.getNumber()));
                    }

                    // airing date
                    DateTime dateTime = null;
                    // A timestamp of 0 or less means no air date, so dateTime stays null and both
                    // the date and hour views are hidden.
                    if (episode.getFirstAiredTimeStamp() > 0) {
                        dateTime = DateTimeUtils.getAirDateTime(show, episode.getFirstAiredTimeStamp());
                    }

                    if (episodeHolder.airDateText != null) {
                        if (dateTime != null) {
                            episodeHolder.airDateText.setText(DateTimeUtils.formatDate(dateTime));
                            episodeHolder.airDateText.setVisibility(View.VISIBLE);
                        } else {
                            episodeHolder.airDateText.setVisibility(View.GONE);
                        }
                    }
                    if (episodeHolder.airHourText != null) {
                        // The hour appears only while dateTime.plusDays(1) is not in the past. Older
                        // episodes show the date alone.
                        if (dateTime != null && !DateTimeUtils.isInPast(dateTime.plusDays(1))) {
                            episodeHolder.airHourText.setText(DateTimeUtils.formatTime(dateTime));
                            episodeHolder.airHourText.setVisibility(View.VISIBLE);
                        } else {
                            episodeHolder.airHourText.setVisibility(View.GONE);
                        }
                    }
                    if (episodeHolder.networkText != null) {
                        // TextUtils.isEmpty treats null and "" alike, so a stub show without a
                        // network hides the label, as do both profile activities.
                        if (!TextUtils.isEmpty(show.getNetwork()) && !(activity instanceof ShowProfileActivity) && !(activity instanceof SeasonsProfileActivity)) {
                            episodeHolder.networkText.setText(show.getNetwork());
                            episodeHolder.networkText.setVisibility(View.VISIBLE);
                        } else {
                            episodeHolder.networkText.setVisibility(View.GONE);
                        }
                    }
                    if (episodeHolder.premiereText != null) {
                        // Marks the first episode of a real season: S02E01 shows the label, S02E03
                        // and S00E01 (specials) do not.
                        if (episode.getNumber() == 1 && episode.getSeason() != 0) {
                            episodeHolder.premiereText.setVisibility(View.VISIBLE);
                        } else {
                            episodeHolder.premiereText.setVisibility(View.GONE);
                        }
                    }

                    // The box starts from the episode's stored watched flag.
                    if (episodeHolder.watchedCheckBox != null) {
                        episodeHolder.watchedCheckBox.setChecked(episode.isInWatchedlist());
                        // Clicking a CheckBox toggles its checked state before this listener runs,
                        // so the UI already shows the new value when the sync starts.
                        episodeHolder.watchedCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TraktSync.toggleHistory(activity, realm, show, episode, new ValueListener() {
                                    @Override
                                    public void onValueChanged(boolean value) {
                                        // A false value re-reads the stored flag into the box,
                                        // replacing the state the click applied.
                                        if (!value) {
                                            episodeHolder.watchedCheckBox.setChecked(episode.isInWatchedlist());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    //footer
                    boolean isLightBackgroundOnLight = recyclerView != null && recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager().canScrollHorizontally() : false;
                    // Icons are white in the LIST_BACKDROP mode, or when the layout manager's canScrollHorizontally()
                    // returns true.
                    boolean isWhiteImage = PreferenceUtils.getViewMode(Values.ITEM.EPISODE) == ViewMode.LIST_BACKDROP || isLightBackgroundOnLight;

                    // This is a theme attribute, not a color; each use resolves it through
                    // resolveThemeAttribute before ContextCompat.getColor.
                    int imageColorId = isWhiteImage ? R.attr.whiteIconColor : R.attr.grayIconColor;

                    // A favourite episode gets the selected rating tint regardless of the white or
                    // gray choice.
                    if (episodeHolder.ratingIcon != null)
                        episodeHolder.ratingIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, episode.isInFavorites() ? R.attr.selectedRatedIconColor : imageColorId)));

                    // Initial footer state comes from the stored watched and collection flags.
                    bindWatchedState(episodeHolder, episode.isInWatchedlist(), imageColorId);
                    bindCollectionState(episodeHolder, episode.isInCollection(), imageColorId);

                    if (episodeHolder.infoPanel != null) {
                        episodeHolder.infoPanel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the opposite of the stored flag immediately, before the
                                // sync call returns.
                                bindWatchedState(episodeHolder, !episode.isInWatchedlist(), imageColorId);
                                TraktSync.toggleHistory(activity, realm, show, episode, new ValueListener() {
                                    @Override
                                    public void onValueChanged(boolean value) {
                                        // On a false result the stored flag is bound again,
                                        // dropping the predicted state shown at click time.
                                        if (!value) {
                                            bindWatchedState(episodeHolder, episode.isInWatchedlist(), imageColorId);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // Collection toggle follows the same pattern as the history panel: predicted
                    // state first, stored state again on a false result.
                    if (episodeHolder.footer != null) {
                        episodeHolder.footer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bindCollectionState(episodeHolder, !episode.isInCollection(), imageColorId);

                                TraktSync.toggleCollection(activity, realm, show, episode, new ValueListener() {
                                    @Override
                                    public void onValueChanged(boolean value) {
                                        if (!value) {
                                            bindCollectionState(episodeHolder, episode.isInCollection(), imageColorId);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // The rate bar opens the rating dialog for this episode with the current show,
                    // which may be the stub.
                    if (episodeHolder.leftBar != null) {
                        episodeHolder.leftBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RatingDialog.showRatingDialog(activity, realm, show, episode, null);
                            }
                        });
                    }

                    // The check-in tint always uses the base color, because it has no selected
                    // state; the tap target is rightBar.
                    if (episodeHolder.checkinIcon != null) {
                        episodeHolder.checkinIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, imageColorId)));
                        episodeHolder.rightBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckinDialog.showCheckinDialog(activity, realm, show, episode);
                            }
                        });
                    }

                    if (episodeHolder.overflowMenu != null) {
                        episodeHolder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsMenu(episodeHolder);
                            }
                        });
                    }

                    // Images load after the text is bound, using the resolved or stub show.
                    bindImages(episodeHolder, show);

                    // Rating is bound last.
                    bindRating(episodeHolder);
                } else {
                    if (holder != null)
                        holder.itemView.setVisibility(View.GONE);
                }
            } else {
                // Rows whose item is not a valid Episode are hidden rather than left showing a
                // recycled row's content.
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label and tint follow the watched argument, not the episode's field, so callers can show
     * a predicted state before the sync finishes. imageRes is a theme attribute for the unselected
     * tint.
     */
    final void bindWatchedState(final EpisodeViewHolder holder, final boolean watched, final int imageRes) {
        if (holder.historyLabel != null)
            holder.historyLabel.setText(activity.getString(watched ? R.string.remove_from_watched_history : R.string.add_to_watched_history));
        if (holder.historyIcon != null)
            holder.historyIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, watched ? R.attr.selectedWatchedIconColor : imageRes)));
    }

    /**
     * Same contract as bindWatchedState for the collection label and icon, with collected choosing
     * the selected collection tint.
     */
    final void bindCollectionState(final EpisodeViewHolder holder, final boolean collected, final int imageRes) {
        if (holder.collectionLabel != null)
            holder.collectionLabel.setText(activity.getString(collected ? R.string.remove_from_collection : R.string.add_to_collection));
        if (holder.collectionIcon != null)
            holder.collectionIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, collected ? R.attr.selectedCollectedIconColor : imageRes)));
    }

    public Show getShow() {
        return show;
    }


    /**
     * Builds the menu from actions missing on the row: each optional button that is null in the
     * holder becomes a menu entry instead.
     */
    public void showOptionsMenu(final BaseViewHolder holder) {
        final ArrayList<ListActionItem> items = new ArrayList<>();
        // Each item's sort order is items.size() at the moment it is added, which equals its index
        // in items. For a row that has history, collection and rate buttons but no header,
        // WATCHLIST is 0 and ADD_CUSTOM_LIST is 1.
        if (holder.infoPanel == null)
            items.add(new ListActionItem(ListActionItem.ActionType.WATCHEDLIST, activity.getString(item.isInWatchedlist() ? R.string.remove_from_watched_history : R.string.add_to_watched_history), items.size()));
        if (holder.footer == null)
            items.add(new ListActionItem(ListActionItem.ActionType.COLLECTION, activity.getString(item.isInCollection() ? R.string.remove_from_collection : R.string.add_to_collection), items.size()));
        if (holder.leftBar == null)
            items.add(new ListActionItem(ListActionItem.ActionType.RATED, activity.getString(R.string.rate_this), items.size()));
        if (holder.header == null) {
            items.add(new ListActionItem(ListActionItem.ActionType.WATCHLIST, activity.getString(item.isInWatchlist() ? R.string.remove_from_watchlist : R.string.add_to_watchlist), items.size()));
        }
        // Adding to a custom list is offered on every row.
        items.add(new ListActionItem(ListActionItem.ActionType.ADD_CUSTOM_LIST, activity.getString(R.string.add_to_custom_list), items.size()));
        // Removal is offered only when the base highlighted flag is set.
        if (highlighted)
            items.add(new ListActionItem(ListActionItem.ActionType.REMOVE_CUSTOM_LIST, activity.getString(R.string.remove_from_custom_list), items.size()));
        // The Episode cast is reached only on the two profile screens because && stops at the
        // activity check; season 0 is excluded.
        if ((activity instanceof SeasonsProfileActivity || activity instanceof EpisodesProfileActivity) &&
                ((Episode)item).getSeason() != 0) {
            items.add(new ListActionItem(ListActionItem.ActionType.WATCH_THIS_AND_PREVIOUS, activity.getString(R.string.watch_this_and_previous), items.size()));
        }
        // Only the CALENDAR store adds a hide entry, and only when a show is known, because its
        // title goes into the label.
        if (store != null && show != null)
            switch (store) {
                case CALENDAR:
                    items.add(new ListActionItem(ListActionItem.ActionType.HIDE_SHOW, activity.getString(R.string.menu_overflow_hide_this, show.getTitle()), items.size()));
                    break;
            }
        PopupMenu popupMenu = new PopupMenu(activity, holder.overflowMenu);
        // The sort order doubles as the menu item id, which is how the click handler maps back to
        // the items list.
        for (ListActionItem action : items)
            popupMenu.getMenu().add(Menu.NONE, action.getSortOrder(), Menu.NONE, action.getName());
        popupMenu.show();

        // Each click passes the menu id, which is also the action's list index, to
        // handleMenuAction and reports the click as consumed.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(holder, items, item.getItemId());
                return true;
            }
        });
    }

    /**
     * itemIndex is a menu item id, valid as a list index only because showOptionsMenu assigned ids
     * equal to positions.
     */
    private void handleMenuAction(final RecyclerView.ViewHolder holder, ArrayList<ListActionItem> items, int itemIndex) {
        switch (items.get(itemIndex).getAction()) {
            case WATCHLIST:
                TraktSync.toggleWatchlistItem(activity, realm, show, item, null);
                break;
            case COLLECTION:
                TraktSync.toggleCollection(activity, realm, show, item, null);
                break;
            case WATCHEDLIST:
                TraktSync.toggleHistory(activity, realm, show, item, null);
                break;
            case RATED:
                RatingDialog.showRatingDialog(activity, realm, show, item, null);
                break;
            // Loads the stored episodes up to this one and adds them all to history in a single
            // export.
            case WATCH_THIS_AND_PREVIOUS:
                List<TraktItem> episodes = DatabaseManager.getInstance().getEpisodesUpTo(realm, (Episode) item);
                TraktSync.exportHistory(activity, realm, show, episodes, TraktApi.SyncType.ADD, null, true);
                break;
            case ADD_CUSTOM_LIST:
                CustomListsDialog.getInstance().showCustomLists(activity, realm, show, item);
                break;
            case REMOVE_CUSTOM_LIST:
                // Only the slug is set, taken from the base filter field, which the remove call
                // uses to identify the list.
                CustomList customList = new CustomList();
                customList.getIds().setSlug(filter);
                TraktApi.getInstance().removeFromCustomList(customList, show, item, new TraktApi.ApiResultCallback<SyncResponse>() {
                    @Override
                    public void onResult(Response response, boolean success, SyncResponse entity) {
                        // On success the row is removed at its current adapter position, but only
                        // in a RecyclerViewAllItemsAdapter; the result message shows either way.
                        if (success) {
                            if (adapter instanceof RecyclerViewAllItemsAdapter)
                                ((RecyclerViewAllItemsAdapter) adapter).removeItem(holder.getAdapterPosition());
                        }
                        UiUtils.showResultMessage(activity, success);
                    }
                });
                break;
            case HIDE_SHOW:
                // The hidden section depends on the store and settings; with no matching section
                // or no show, nothing is sent.
                final Values.HIDDEN_SECTION section = ItemsPresenter.getHiddenSection(store, settings);
                if (section == null || show == null)
                    break;
                // addHiddenItems takes a list, so the show is wrapped as its single element.
                final CopyOnWriteArrayList<TraktItem> items3 = new CopyOnWriteArrayList<>();
                items3.add(show);
                TraktApi.getInstance().addHiddenItems(section, items3, new TraktApi.ApiResultCallback<SyncResponse>() {
                    @Override
                    public void onResult(Response response, boolean success, SyncResponse entity) {
                        // The callback can arrive after the screen is gone; a null activity stops
                        // all UI and database work.
                        if (activity == null)
                            return;

                        if (success) {
                            // A stub built with new Show() is an unmanaged Realm object, so for it
                            // the server call still hides the show but no local flag is written
                            // and no snackbar appears.
                            if (show != null && show.isManaged()) {
                                if (realm != null && !realm.isClosed()) {
                                    UiUtils.showSnackbar(activity, activity.getString(R.string.hide_this_success, show.getTitle()), null);
                                    // Realm setters on a managed object must run inside a write
                                    // transaction; calling them outside one throws.
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            // Each section sets its own local hidden flag and
                                            // notifies its dependants. Calendar also turns
                                            // notifications off, refreshes the listener and
                                            // widgets and reschedules episode notifications.
                                            // Sections not listed change nothing locally.
                                            switch (section) {
                                                case CALENDAR:
                                                    show.setHiddenCalendar(true);
                                                    show.setNotifications(false);
                                                    if (listener != null)
                                                        listener.onRefresh();
                                                    WidgetRefresher.notifyCalendarWidgets();
                                                    NotificationsHelper.scheduleEpisodesNotifications(activity);
                                                    break;
                                                case PROGRESS_COLLECTED:
                                                    show.setHiddenCollected(true);
                                                    org.greenrobot.eventbus.EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE.COLLECTION));
                                                    break;
                                                case PROGRESS_WATCHED:
                                                    show.setIsHidden(true);
                                                    org.greenrobot.eventbus.EventBus.getDefault().post(new DataSourceEvent(Values.DATASOURCE.WATCHEDLIST));
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }

                            // Recommendations hold no local flag, so they only trigger a refresh,
                            // and that happens whether or not the show is managed.
                            if (listener != null && section == Values.HIDDEN_SECTION.RECOMMENDATIONS)
                                listener.onRefresh();
                        } else {
                            // Any failed hide call shows the generic failure message.
                            UiUtils.showResultMessage(activity, false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holder for every episode layout; each lookup may return null when the inflated layout lacks
     * that id, which is why every binding step checks its view first.
     */
    public static class EpisodeViewHolder extends BaseViewHolder {

        /**
         * Episode-specific text views and the watched checkbox, each present in some layouts only.
         */
        public TextView showNameText;
        public TextView episodeNumberText;
        public TextView premiereText;
        public TextView airDateText;
        public TextView airHourText;
        public TextView networkText;
        public CheckBox watchedCheckBox;

        // footers
        public TextView historyLabel;
        public ImageView historyIcon;

        public TextView collectionLabel;
        public ImageView collectionIcon;

        public TextView rateLabel;
        public ImageView ratingIcon;

        public TextView checkinLabel;
        public ImageView checkinIcon;

        /**
         * The containers are stored in the base class fields infoPanel, footer, leftBar and
         * rightBar, and showOptionsMenu reads those same fields to decide which menu entries to
         * add.
         */
        public EpisodeViewHolder(View view) {
            super(view);

            showNameText = (TextView) view.findViewById(R.id.tv_show_name);
            episodeNumberText = (TextView) view.findViewById(R.id.tv_episode_number);
            premiereText = (TextView) view.findViewById(R.id.series_premiere);
            airDateText = (TextView) view.findViewById(R.id.air_date);
            airHourText = (TextView) view.findViewById(R.id.air_hour);
            networkText = (TextView) view.findViewById(R.id.air_network);

            watchedCheckBox = (CheckBox) view.findViewById(R.id.cb_watched_episode);

            // The history, collection, rate and check-in containers fill the base class slots used
            // for click handling and menu building.
            infoPanel = view.findViewById(R.id.ll_add_history);
            footer = view.findViewById(R.id.ll_add_collection);
            leftBar = view.findViewById(R.id.ll_rate);
            rightBar = view.findViewById(R.id.ll_checkin);

            historyIcon = (ImageView) view.findViewById(R.id.iv_add_history);
            collectionIcon = (ImageView) view.findViewById(R.id.iv_add_collection);
            ratingIcon = (ImageView) view.findViewById(R.id.iv_rate);
            checkinIcon = (ImageView) view.findViewById(R.id.iv_checkin);

            historyLabel = (TextView) view.findViewById(R.id.tv_add_history);
            collectionLabel = (TextView) view.findViewById(R.id.tv_add_collection);
            rateLabel = (TextView) view.findViewById(R.id.tv_rate);
            checkinLabel = (TextView) view.findViewById(R.id.tv_checkin);

            // A white theme counts only when it is not also the AMOLED theme, so an AMOLED white
            // combination gets the dark-theme text color.
            boolean isWhiteTheme = (PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext()) && !PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext()));

            if (historyLabel != null)
                historyLabel.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),isWhiteTheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            if (collectionLabel != null)
                collectionLabel.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),isWhiteTheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            if (rateLabel != null)
                rateLabel.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),isWhiteTheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            // The condition is written the other way round, but it picks the same colors as the
            // three labels above.
            if (checkinLabel != null)
                checkinLabel.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(),!isWhiteTheme ? R.color.text_color_dark_theme1 : R.color.text_color_white_theme1));

            // The title copies the show name's current color; both may be null, and any exception
            // from the copy is ignored.
            try {
                if (title != null && showNameText != null)
                    title.setTextColor(showNameText.getCurrentTextColor());
            } catch (Exception e) {
            }
        }

    }

}
