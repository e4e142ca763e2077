/*
 * Lists a show's seasons in one column, using Realm data first and the network otherwise.
 * loadSeasons reads the stored seasons in the user's sort order. For a show in the library with
 * stored seasons, those go straight to the adapter. Otherwise it asks TMDB when the show has a
 * TMDB id. On success it writes rating, counts and creators onto the show in a Realm transaction
 * and builds season items for the adapter. Without a TMDB id it asks Trakt, and that path only
 * writes seasons to the database. EventBus events reload the seasons, redraw the rows or apply
 * progress changes.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.CreatedBy;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.tmdb.entities.TmdbShow;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.event.ResumeEvent;
import com.dordabex.seriesmate.fragment.BaseShowProfileFragment;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SeasonsFragment extends BaseShowProfileFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewAllItemsAdapter adapter;

    private Show show;

    public static Fragment newInstance() {
        return new SeasonsFragment();
    }

    private void setupViews() {
        if (view == null) return;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_seasons);
        // Clears focus and turns off focus in touch mode so the list does not take focus when it
        // appears.
        recyclerView.clearFocus();
        recyclerView.setFocusableInTouchMode(false);

        // Seasons always use a single column.
        int columnCount = 1;


        layoutManager = new GridLayoutManager(activity, columnCount);
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerViewAllItemsAdapter(activity, recyclerView, layoutManager, realm, null);
        // Column setup for season items; a ClearEvent repeats this same call.
        adapter.updateColumnCount(Values.ITEM.SEASON);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        recyclerView.setNestedScrollingEnabled(true);

        if (PreferenceUtils.isAmoledTheme(activity)) {
            recyclerView.setBackgroundColor(Color.BLACK);
        }

        loadSeasons();
    }

    public void loadSeasons() {
        // Returns without doing anything until both the activity and the show are available,
        // because loadSeasons is public and can be called early.
        if (activity == null || show == null) return;

        // Runs on the UI thread because it uses the fragment's Realm instance and updates the
        // adapter, and both are used from the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<TraktItem> seasons;
                seasons = DatabaseManager.getInstance().getShowSeasons(realm, show, PreferenceUtils.getSeasonsSortOrder(activity));

                // Fetches from the network when the show is not in the library or has no stored
                // seasons. For example, a library show with three stored seasons skips the fetch
                // and goes to the else branch below.
                if (!UiUtils.isInLibrary(show) || seasons.isEmpty()) {
                    // A TMDB id greater than 0 selects TMDB; otherwise Trakt is asked using the
                    // show's primary key.
                    if (show.getIds().getTmdb() > 0) {
                        TmdbApi.getInstance().getShow(String.valueOf(show.getIds().getTmdb()),
                                new TmdbApi.ApiResultCallback<TmdbShow>() {
                                    @Override
                                    public void onResult(Response response, boolean success, TmdbShow item) {
                                        // Starts empty, so on failure the adapter gets an empty
                                        // list and the ResumeEvent is still posted.
                                        final List<TraktItem> items = new ArrayList<>();

                                        if (success) {
                                            // Updates the show inside a transaction on the
                                            // fragment's Realm. Creators are written only when the
                                            // response has at least one creator.
                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm bgRealm) {
                                                    show.setTmdbRating(item.getVoteAverage());
                                                    show.setTmdbvotes(item.getVoteCount());

                                                    show.setNumberSeasons(item.getNumberOfSeasons());
                                                    show.setNumberEpisodes(item.getNumberOfEpisodes());

                                                    if (item.getCreatedBy() != null) {
                                                        List<String> creatorsList = new ArrayList<>();

                                                        for (CreatedBy creator : item.getCreatedBy()) {
                                                            creatorsList.add(creator.getName());
                                                        }

                                                        if (!creatorsList.isEmpty()) {
                                                            // For example, creators "A" and "B" are stored as
                                                            // "A, B".
                                                            String creators = TextUtils.join(", ", creatorsList);
                                                            show.setCreators(creators);
                                                        }
                                                    }
                                                }
                                            });

                                            Sort sortOrder = PreferenceUtils.getSeasonsSortOrder(activity);

                                            // Regular seasons (number other than 0) are collected
                                            // in response order and reversed for descending order.
                                            // Specials are appended after the reverse, so they
                                            // always come last. Seasons 0, 1, 2 give 1, 2, 0 in
                                            // ascending order and 2, 1, 0 in descending order.
                                            for (TmdbSeason tmdbSeason : item.getSeasons()) {
                                                if (tmdbSeason.getSeasonNumber() != 0) {
                                                    items.add(TraktSync.createSeason(show, tmdbSeason));
                                                }
                                            }

                                            if (sortOrder == Sort.DESCENDING) {
                                                Collections.reverse(items);
                                            }

                                            if (!PreferenceUtils.isHideSpecials()) {
                                                // add Specials, if there are any
                                                for (TmdbSeason tmdbSeason : item.getSeasons()) {
                                                    if (tmdbSeason.getSeasonNumber() == 0) {
                                                        items.add(TraktSync.createSeason(show, tmdbSeason));
                                                    }
                                                }
                                            }
                                        }

                                        adapter.setItemsForShow(show, items);
                                        // Posted after every TMDB response, whether it succeeded
                                        // or failed.
                                        EventBus.getDefault().post(new ResumeEvent());
                                    }
                                });
                    } else {
                        TraktApi.getInstance().getSeasons(show.getPrimaryKey(), false, false, new TraktApi.ApiResultCallback<List<Season>>() {
                            @Override
                            public void onResult(Response response, boolean success, List<Season> seasons) {
                                if (success && seasons != null) {
                                    // The callback opens its own default Realm, writes only when
                                    // the call succeeded and returned a list, and closes the Realm
                                    // after the transaction.
                                    Realm bgRealm = Realm.getDefaultInstance();

                                    bgRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm bgRealm) {
                                            // Looks the show up again by its "id" inside this
                                            // transaction; the local variable hides the field.
                                            RealmQuery<Show> query = bgRealm.where(Show.class);
                                            query.equalTo("id", show.getPrimaryKey());
                                            Show show = query.findFirst();

                                            if (show != null) {
                                                // The season count is set to the number of seasons
                                                // returned.
                                                show.setNumberSeasons(seasons.size());

                                                List<TraktItem> allSeasons = new ArrayList<>();
                                                allSeasons.addAll(seasons);

                                                DatabaseManager.getInstance().updateItems(bgRealm, true, allSeasons, null, Values.ITEM.SEASON);
                                            }
                                        }
                                    });

                                    bgRealm.close();
                                }
                            }
                        });
                    }
                } else {
                    // Stored seasons are shown directly, with no network call.
                    adapter.setItemsForShow(show, seasons);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        show = getShow();
        if (show == null) return;

        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.seasons_fragment, container, false);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataSourceEvent event) {
        // A watchlist data source change reloads the seasons; any other source only redraws the
        // current rows.
        if (event.dataSource == Values.DATASOURCE.WATCHLIST) {
            loadSeasons();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        // Applies the progress event only when its season's name equals this show's primary key.
        if (adapter != null &&
                show != null &&
                show.getPrimaryKey().equals(event.season.name)) {
            adapter.onItemsChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearEvent event) {
        if (adapter != null) {
            // Applies the season column setup again after a clear.
            adapter.updateColumnCount(Values.ITEM.SEASON);
        }
    }

    @Override
    public void setPosition(int position) {
        // Do nothing.
    }
}
