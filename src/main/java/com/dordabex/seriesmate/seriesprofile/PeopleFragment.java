/*
 * Shows the show's cast in a swipe-to-refresh grid, loading the credits from TMDB. Once the
 * activity is created, the show is read from the base fragment and setupViews builds the grid,
 * then calls refresh and loadCredits. loadCredits sets the shared loading flag and starts a
 * request. Its callback clears the flag, keeps the returned list only on success, and calls
 * refresh, which updates the views and passes the list to the adapter. updateVisibility uses
 * loading and people to choose between the list, the spinner and the empty message.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.adapters.CastAdapter;
import com.dordabex.seriesmate.fragment.BaseShowProfileFragment;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PeopleFragment extends BaseShowProfileFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CastAdapter adapter;
    private TextView noResultsView;
    private View noResultsWrapper;
    private SwipeRefreshLayout refreshLayout;

    private Show show;
    /**
     * Starts empty so the isEmpty checks work before any request; a successful callback replaces
     * it with the returned list.
     */
    private List<Person> people = new ArrayList<>();
    /**
     * True from the start of a request until its callback runs; while it is set, loadCredits
     * starts no new request.
     */
    private boolean loading = false;
    /**
     * Handle to the latest credits request, kept so a later load can cancel it.
     */
    private Call credits;

    public static Fragment newInstance() {
        return new PeopleFragment();
    }

    private void setupViews() {
        // Without the inflated root view there is nothing to bind, so setup is skipped.
        if (view == null) return;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        noResultsView = (TextView) view.findViewById(R.id.no_results);
        noResultsWrapper = view.findViewById(R.id.no_results_wrapper);

        // Three columns in portrait and five in landscape.
        int columnCount = 3;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 5;
        }

        layoutManager = new GridLayoutManager(activity, columnCount);
        recyclerView.setHasFixedSize(true);
        adapter = new CastAdapter(activity, recyclerView, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);

        if (PreferenceUtils.isAmoledTheme(activity)) {
            recyclerView.setBackgroundColor(Color.BLACK);
        } else {
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, R.attr.backgroundColor)));
        }

        // The sticky header decoration caches header views, so the observer below invalidates them
        // on every full data change and the headers show current data.
        com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration scrollListener = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(scrollListener);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                scrollListener.invalidateHeaders();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(activity));

        // refresh runs first so the initial empty state is drawn and the adapter gets the empty
        // list before loadCredits decides whether to fetch.
        refresh();
        loadCredits();
    }

    private void updateVisibility() {
        if (loading) {
            // While loading, the list stays hidden if it is empty, so only the spinner shows;
            // earlier results stay visible.
            if (people.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

            noResultsWrapper.setVisibility(View.GONE);
            // The refreshing state is posted to the layout's message queue rather than set right
            // away.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else {
            if (people.isEmpty()) {
                recyclerView.setVisibility(View.GONE);

                // An empty list after loading shows the internet error when there is no network,
                // and "no results" otherwise.
                if (UiUtils.isNetworkAvailable(activity)) {
                    noResultsView.setText(activity.getString(R.string.no_results));
                } else {
                    noResultsView.setText(activity.getString(R.string.error_internet));
                }
                noResultsWrapper.setVisibility(View.VISIBLE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noResultsWrapper.setVisibility(View.GONE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    private void refresh() {
        updateVisibility();

        adapter.setPersons(people);
    }

    private void loadCredits() {
        // No fetch while a request is running, when there is no show, when the TMDB id is 0, or
        // when the cast is already loaded; the views are only synced. So a pull-to-refresh after a
        // successful load only stops the spinner and never fetches again.
        if (loading || show == null || show.getIds().getTmdb() == 0 || !people.isEmpty()) {
            updateVisibility();
            return;
        }

        if (activity == null) return;

        // Cancels any earlier request that is not already canceled before the handle is replaced.
        if (credits != null && !credits.isCanceled()) {
            credits.cancel();
        }

        loading = true;
        updateVisibility();
        // The show's TMDB id is sent as a string, together with the show item type.
        credits = TmdbApi.getInstance().getCredits(Values.ITEM.SHOW, String.valueOf(show.getIds().getTmdb()),
                new TmdbApi.ApiResultCallback<List<Person>>() {
                    @Override
                    public void onResult(Response response, boolean success, List<Person> items) {
                        loading = false;

                        if (success) {
                            // On failure people keeps its previous list, which the guard above has
                            // required to be empty, so the empty or internet message appears.
                            people = items;
                        }

                        // Clears the spinner or shows the empty message, and then gives the new
                        // list to the adapter.
                        refresh();
                    }
                });

    }

    @Override
    public void setPosition(int position) {
        // Do nothing.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        show = getShow();
        // With no show the views are never set up and no credits are loaded.
        if (show == null) return;

        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.recyclerview_fragment, container, false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through the same guard as the first load.
        loadCredits();
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
