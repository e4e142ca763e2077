/*
 * Shows one episode's details inside an episode pager: a grid of info rows (air date, runtime,
 * overview), a row of status buttons and an overflow menu of further actions. onActivityCreated
 * resolves the episode and show from the "position" argument, and only then builds the list and
 * binds the buttons, so both need the inherited activity, view and realm. If the stored runtime is
 * zero, it fetches the episode from the Trakt API, writes the runtime and ids into Realm, and
 * rebuilds the rows. Event-bus messages on the main thread rebind the buttons so their checkmarks
 * and labels follow changes made elsewhere.
 */
package com.dordabex.seriesmate.episodesprofile;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Ids;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.checkin.CheckinDialog;
import com.dordabex.seriesmate.customlists.CustomListsDialog;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.fragment.BaseEpisodeProfileFragment;
import com.dordabex.seriesmate.model.ListActionItem;
import com.dordabex.seriesmate.model.ListItem;
import com.dordabex.seriesmate.rating.RatingDialog;
import com.dordabex.seriesmate.seriesprofile.ShowInfoAdapter;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Response;

public class EpisodeOverviewFragment extends BaseEpisodeProfileFragment {

    /**
     * Returns an empty list when no episode is set. Otherwise it always adds an air row, then a
     * runtime row only for a non-zero runtime and an overview row only for non-empty text.
     */
    private List<ListItem> buildInfoItems() {
        List<ListItem> items = new ArrayList<>();
        if (episode == null) {
            return items;
        }

        // A timestamp of zero or less means no air date, so the row shows the "airs" label with
        // the no-air-date text. A known date picks "aired" or "airs" by whether it is past, with
        // the same date, time and network text in both cases.
        if (episode.getFirstAiredTimeStamp() > 0) {
            DateTime airDateTime = DateTimeUtils.getAirDateTime(show, episode.getFirstAiredTimeStamp());

            if (DateTimeUtils.isInPast(airDateTime)) {
                items.add(createInfoItem(activity.getString(R.string.episode_profile_aired),
                        activity.getString(R.string.show_airs_info, DateTimeUtils.formatDate(airDateTime), DateTimeUtils.formatTime(airDateTime), show.getNetwork())));
            } else {
                items.add(createInfoItem(activity.getString(R.string.episode_profile_airs),
                        activity.getString(R.string.show_airs_info, DateTimeUtils.formatDate(airDateTime), DateTimeUtils.formatTime(airDateTime), show.getNetwork())));
            }
        } else {
            items.add(createInfoItem(activity.getString(R.string.episode_profile_airs),
                    activity.getString(R.string.episode_profile_no_air_date)));
        }

        if (episode.getRuntime() != 0) {
            String runtime;
            // Splits minutes into hours and remainder. For example, 95 gives hours 1 and min 35,
            // shown as "1 <hours> 35 <min> (95 <min>)". A runtime of 45 gives hours 0, so only "45
            // <min>" is shown.
            int min = episode.getRuntime() % 60;
            int hours = episode.getRuntime() / 60;
            if (hours > 0) {
                runtime = hours + " " + activity.getString(R.string.info_hours_label) + " " + min + " " + activity.getString(R.string.info_min_label);
                runtime += " (" + episode.getRuntime() + " " + activity.getString(R.string.info_min_label) + ")";
            } else runtime = min + " " + activity.getString(R.string.info_min_label) + "";
            items.add(createInfoItem(activity.getString(R.string.info_runtime), runtime));
        }
        if(!TextUtils.isEmpty(episode.getOverview())) {
            items.add(createInfoItem(activity.getString(R.string.info_overview), episode.getOverview()));
        }

        return items;
    }

    private ListItem createInfoItem(String key, String value) {
        return new ListItem(key, value);
    }

    private Episode episode;
    private Show show;

    private ShowInfoAdapter showInfoAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;


    /**
     * Stores the pager position as the "position" argument, which onActivityCreated reads back to
     * look up the episode.
     */
    public static Fragment newInstance(int parentPosition) {
        Fragment fragment = new EpisodeOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("position", parentPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The id is a menu item id. showOverflowMenu sets each id to the item's index in the same
     * list, so get(id) returns the chosen action. With season 0 the list is watchlist 0, custom
     * list 1 and comments 2; otherwise watch-this-and-previous sits at 1 and the later items move
     * up by one.
     */
    private void handleMenuAction(final ArrayList<ListActionItem> subListEntities, int id) {

        ListActionItem listActionItem = (ListActionItem) subListEntities.get(id);
        final ListActionItem.ActionType actionType = listActionItem.getAction();
        switch (actionType) {
            case WATCHEDLIST:
                TraktSync.toggleHistory(activity, realm, show, episode, null);
                break;
            case COLLECTION:
                TraktSync.toggleCollection(activity, realm, show, episode, null);
                break;
            case WATCHLIST:
                TraktSync.toggleWatchlistItem(activity, realm, show, episode, null);
                break;
            case RATED:
                RatingDialog.showRatingDialog(activity, realm, show, episode, null);
                break;
            case COMMENTS:
                Intent intent = IntentFactory.commentsIntent(activity, episode);
                activity.startActivity(intent);
                break;
            case WATCH_THIS_AND_PREVIOUS: {
                // Gathers the episodes up to this one from the local database and sends them as a
                // single history add.
                List<TraktItem> exportEpisode = DatabaseManager.getInstance().getEpisodesUpTo(realm, episode);
                TraktSync.exportHistory(activity, realm, show, exportEpisode, TraktApi.SyncType.ADD, null, true);
            }
            break;
            case ADD_CUSTOM_LIST:
                CustomListsDialog.getInstance().showCustomLists(activity, realm, show, episode);
                break;
        }

    }

    private void setupRecyclerView() {
        // Returns before the view exists, since every later step looks up or fills widgets in it.
        if (view == null) return;

        recyclerView = view.findViewById(R.id.recycler_view_info);

        // Takes focus away from the list and stops it taking focus by touch, so the info grid is
        // display-only.
        recyclerView.clearFocus();
        recyclerView.setFocusableInTouchMode(false);

        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Column count comes from separate integer resources for landscape and portrait.
        int spanCount = isLandscape ? activity.getResources().getInteger(R.integer.number_columns_land) : activity.getResources().getInteger(R.integer.number_columns);

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        showInfoAdapter = new ShowInfoAdapter(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(showInfoAdapter);

        // Auto-measure plus disabled nested scrolling let the grid size itself to its content
        // rather than scroll on its own.
        recyclerView.setEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter must exist before this call, because refreshInfoItems posts setItems on it.
        refreshInfoItems();
        bindStatusButtons();

        // A zero runtime counts as missing and triggers one network lookup by show id, season and
        // number. The result is applied only on success while the realm is still open, because the
        // transaction below needs a live realm.
        if (episode.getRuntime() == 0) {
            //try getting runtime from network
            TraktApi.getInstance().getEpisode(episode.getShowId(), episode.getSeason(), episode.getNumber(),
                    true, new TraktApi.ApiResultCallback<Episode>() {
                        @Override
                        public void onResult(Response response, boolean success, final Episode fetchedEpisode) {
                            if (success && realm != null && !realm.isClosed()) {
                                //episode found
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        episode.setRuntime(fetchedEpisode.getRuntime());
                                        // Copies the six ids into a new unmanaged object instead
                                        // of keeping the fetched object.
                                        Ids fetchedIds = new Ids();
                                        fetchedIds.setTrakt(fetchedEpisode.getIds().getTrakt());
                                        fetchedIds.setTmdb(fetchedEpisode.getIds().getTmdb());
                                        fetchedIds.setTvdb(fetchedEpisode.getIds().getTvdb());
                                        fetchedIds.setImdb(fetchedEpisode.getIds().getImdb());
                                        fetchedIds.setTvrage(fetchedEpisode.getIds().getTvrage());
                                        fetchedIds.setSlug(fetchedEpisode.getIds().getSlug());
                                        //get ids for local episode
                                        if (episode.getIds() != null && episode.getIds().isManaged()) {
                                            episode.getIds().deleteFromRealm();
                                        }

                                        // A managed episode may only reference managed objects, so
                                        // the ids are first stored with copyToRealmOrUpdate. An
                                        // unmanaged episode just takes the plain object.
                                        if (episode.isManaged()) {
                                            episode.setIds(realm.copyToRealmOrUpdate(fetchedIds));
                                        } else {
                                            episode.setIds(fetchedIds);
                                        }
                                    }
                                });
                                //refresh runtime
                                refreshInfoItems();
                            }
                        }
                    });
        }
    }

    private void bindStatusButtons() {
        // Event handlers can call this outside the view's lifetime, so it does nothing without an
        // activity or view.
        if (activity == null || view == null) return;

        View contentView = view.findViewById(R.id.episodes_status_wrapper);
        final View addHistoryLayout = contentView.findViewById(R.id.ll_add_history);
        final View addCollectionLayout = contentView.findViewById(R.id.ll_add_collection);
        View rateLayout = contentView.findViewById(R.id.ll_rate);
        View checkinLayout = contentView.findViewById(R.id.ll_checkin);
        final View overflowMenuLayout = contentView.findViewById(R.id.v_overflow_menu);

        ImageView addHistoryCheckmark = contentView.findViewById(R.id.iv_add_history);
        ImageView addCollectionCheckmark = contentView.findViewById(R.id.iv_add_collection);
        ImageView rateCheckmark = contentView.findViewById(R.id.iv_rate);

        TextView tvHistory = contentView.findViewById(R.id.tv_add_history);
        TextView tvCollection = contentView.findViewById(R.id.tv_add_collection);

        if (PreferenceUtils.isAmoledTheme(activity))
            contentView.setBackgroundColor(Color.BLACK);

        // Each icon takes a selected colour from the theme when the episode is in that state and
        // gray otherwise. The text labels switch between add and remove the same way.
        addHistoryCheckmark.setColorFilter(ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, episode.isInWatchedlist() ? R.attr.selectedWatchedIconColor : R.attr.grayIconColor)));
        addCollectionCheckmark.setColorFilter(ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, episode.isInCollection() ? R.attr.selectedCollectedIconColor : R.attr.grayIconColor)));
        rateCheckmark.setColorFilter(ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, episode.isInFavorites() ? R.attr.selectedRatedIconColor : R.attr.grayIconColor)));

        tvHistory.setText(activity.getString(episode.isInWatchedlist() ? R.string.remove_from_watched_history : R.string.add_to_watched_history));
        tvCollection.setText(activity.getString(episode.isInCollection() ? R.string.remove_from_collection : R.string.add_to_collection));

        // Each call replaces the previous listeners rather than adding more, so rebinding after
        // every event stays harmless.
        addHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraktSync.toggleHistory(activity, realm, show, episode, null);
            }
        });

        addCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraktSync.toggleCollection(activity, realm, show, episode, null);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.showRatingDialog(activity, realm, show, episode, null);
            }
        });

        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinDialog.showCheckinDialog(activity, realm, show, episode);
            }
        });

        overflowMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(v);
            }
        });

    }

    /**
     * Builds the rows on the calling thread and posts only the adapter update to the UI thread,
     * because the network callback can arrive on another thread.
     */
    private void refreshInfoItems() {
        if (activity == null) return;
        final List<ListItem> items = buildInfoItems();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInfoAdapter.setItems(items);
            }
        });
    }

    public void showOverflowMenu(View view) {
        final ArrayList<ListActionItem> actionList = new ArrayList<>();
        // Each item's sort order is the list size before it is added, which equals its index. That
        // value becomes the menu item id handleMenuAction uses. Watch-this-and-previous is offered
        // only outside season 0.
        actionList.add(new ListActionItem(ListActionItem.ActionType.WATCHLIST, activity.getString(episode.isInWatchlist() ? R.string.remove_from_watchlist : R.string.add_to_watchlist), actionList.size()));
        if(episode.getSeason() != 0) {
            actionList.add(new ListActionItem(ListActionItem.ActionType.WATCH_THIS_AND_PREVIOUS, activity.getString(R.string.watch_this_and_previous), actionList.size()));
        }
        actionList.add(new ListActionItem(ListActionItem.ActionType.ADD_CUSTOM_LIST, activity.getString(R.string.add_to_custom_list), actionList.size()));
        actionList.add(new ListActionItem(ListActionItem.ActionType.COMMENTS, activity.getString(R.string.view_comments), actionList.size()));

        PopupMenu popup = new PopupMenu(activity, view);
        for (ListActionItem item : actionList) {
            popup.getMenu().add(Menu.NONE, item.getSortOrder(), Menu.NONE, item.getName());
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuAction(actionList, item.getItemId());
                return true;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int episodePosition;

        // A missing "position" key falls back to Values.INVALID_ID and is passed to getEpisode
        // unchanged.
        Bundle arg = getArguments();
        if (arg.containsKey("position"))
            episodePosition = arg.getInt("position", Values.INVALID_ID);
        else
            episodePosition = Values.INVALID_ID;
        episode = getEpisode(episodePosition);
        show = getShow();

        // With no episode found, the list and buttons are never set up, so showInfoAdapter stays
        // null.
        if (episode == null) return;
        setupRecyclerView();
    }

    @Override
    public boolean isReady() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching (false), since the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.overview_episode_fragment, container, false);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DataSourceEvent event) {
        bindStatusButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        // Only progress events whose season name equals this show's primary key cause a rebind;
        // other shows' events are ignored.
        if (show == null || !show.getPrimaryKey().equals(event.season.name)) {
            return;
        }
        bindStatusButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressDataEvent event) {
        if (show == null || !show.getPrimaryKey().equals(event.season.name)) {
            return;
        }
        bindStatusButtons();
    }


    @Override
    public void setPosition(int position) {

    }

}
