/*
 * Shows the dashboard as five horizontal rows (next to watch, trending, popular, upcoming schedule
 * and recently watched), filled by a DashboardPresenter. onActivityCreated builds the presenter
 * and then calls setupViews, which hides every row and schedules the first loads. Each presenter
 * result comes back through a DashboardView callback into populateRow, which fills or hides that
 * row. Pull-to-refresh, adapter refreshes and EventBus events trigger further loads; the user-data
 * events reload only the three rows built from the local database.
 */
package com.dordabex.seriesmate.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseFragment;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.adapters.RefreshCallback;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.event.ProgressOnlyEvent;
import com.dordabex.seriesmate.fragments.dashboard.DashboardPresenter;
import com.dordabex.seriesmate.fragments.dashboard.DashboardView;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends BaseFragment implements DashboardView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only when the hosting activity is a MainActivity. The more buttons of the upcoming and
     * next-to-watch rows use it to switch tabs.
     */
    private MainActivity mainActivity;
    private DashboardPresenter presenter;

    private View trendingWrapper;
    private View popularWrapper;
    private View upcomingWrapper;
    private View nextToWatchWrapper;
    private View recentlyWatchedWrapper;

    private SwipeRefreshLayout refreshLayout;

    private void setupViews(){

        View view= this.view;
        // Without an inflated view there are no rows to bind, so nothing is hidden and nothing is
        // loaded.
        if (view==null){
            return;
        }

        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }

        refreshLayout = view.findViewById(R.id.refresh_layout);
        nextToWatchWrapper=view.findViewById(R.id.wrapper_next_to_watch);
        trendingWrapper = view.findViewById(R.id.wrapper_trending);
        popularWrapper=view.findViewById(R.id.wrapper_popular);
        upcomingWrapper = view.findViewById(R.id.wrapper_upcoming_schedule);
        recentlyWatchedWrapper = view.findViewById(R.id.wrapper_recently_watched);

        // Rows stay hidden until their data has been loaded
        nextToWatchWrapper.setVisibility(View.GONE);
        trendingWrapper.setVisibility(View.GONE);
        popularWrapper.setVisibility(View.GONE);
        upcomingWrapper.setVisibility(View.GONE);
        recentlyWatchedWrapper.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(activity));

        // The first loads are deferred by the animation duration. The runnable reads presenter
        // without a null check, so onActivityCreated must create the presenter before calling this
        // method.
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadNextToWatch();

                    presenter.loadTrendingShows();
                    presenter.loadPopularShows();
                    presenter.loadUpcomingSchedule();

                    presenter.loadRecentlyWatched();

            }
        }, AppConstants.animationDuration);
    }

    private void populateRow(List<TraktItem> items, final View rowLayout, int titleResId, TraktItemsFragment.ListSource lsource, boolean showAd,View.OnClickListener moreClick){
        // The spinner is stopped on every result, empty or not, so the first row to report after a
        // pull ends it.
        if (refreshLayout!=null)refreshLayout.setRefreshing(false);

        final Context context=activity;
        // A null activity or a null row wrapper drops the result. The spinner has already been
        // stopped above.
        if(context==null||rowLayout==null)return;

        // An empty or null list hides the row, which also hides a row that showed items on an
        // earlier load.
        if (items==null||items.isEmpty()){
            rowLayout.setVisibility(View.GONE);
            return;
        }

        RecyclerView recyclerView = rowLayout.findViewById(R.id.row_recycler_view);
        TextView rowTitle=rowLayout.findViewById(R.id.row_title);
        rowTitle.setText(context.getString(titleResId));

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.clearFocus();
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);

        // A horizontal grid with span 1 lays the items out as a single scrolling line.
        GridLayoutManager layoutManager=new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's refresh callback reloads only the three user-data rows, and posts those
        // loads to the main thread.
        RecyclerViewAllItemsAdapter adapter=new RecyclerViewAllItemsAdapter(activity,recyclerView,layoutManager,realm, new RefreshCallback() {
            @Override
            public void onRefresh() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter!=null) {
                            presenter.loadNextToWatch();
                            presenter.loadUpcomingSchedule();
                            presenter.loadRecentlyWatched();
                        }
                    }
                });
            }
        });
        if (lsource!=null)adapter.setCategory(lsource);
        recyclerView.setAdapter(adapter);
        // LinearSnapHelper.attachToRecyclerView throws if a fling listener is already set. A row's
        // RecyclerView is populated again on every reload, so the previous helper's listener is
        // cleared first.
        recyclerView.setOnFlingListener(null);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);

        adapter.setItems(items);


        rowLayout.setVisibility(View.VISIBLE);

        View moreBtn=rowLayout.findViewById(R.id.row_more_button);
        // Every caller in this class passes a listener; a null listener hides the more button.
        if (moreClick!=null) {
            moreBtn.setOnClickListener(moreClick);
            moreBtn.setVisibility(View.VISIBLE);
        }
        else moreBtn.setVisibility(View.GONE);

        // Posted to the row's message queue, so the native ad is shown after this method returns
        // and the row is already visible.
        if (showAd)rowLayout.post(new Runnable() {
            @Override
            public void run() {
                if (rowLayout!=null)
                    UiUtils.showNativeAd(rowLayout.findViewById(R.id.adNativeView));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dashboard_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before setupViews schedules the first loads.
        presenter=new DashboardPresenter(activity,this,realm);
        setupViews();
    }

    @Override
    public void onTrendingLoaded(List<TraktItem> items) {
        // Trending is one of two rows that show a native ad. Its more button opens the search page
        // with index 0.
        populateRow(items,trendingWrapper,R.string.shows_trending,TraktItemsFragment.ListSource.TRENDING,true,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = IntentFactory.searchPageIntent(activity, 0);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onPopularLoaded(List<TraktItem> items) {
        // Works like trending, but without an ad, and its more button opens the search page with
        // index 1.
        populateRow(items,popularWrapper,R.string.shows_popular,TraktItemsFragment.ListSource.POPULAR,false,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = IntentFactory.searchPageIntent(activity, 1);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onUpcomingLoaded(List<TraktItem> items) {

        // No list source is set for upcoming items. The more button selects tab 3 and sets
        // MainActivity's return-to-first-tab flag.
        populateRow(items,upcomingWrapper,R.string.dashboard_upcoming_schedule,null,false,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.selectTab(3);
                mainActivity.setReturnToFirstTab(true);
            }
        });
    }

    @Override
    public void onNextToWatchLoaded(List<TraktItem> items) {
        // Uses the PROGRESS list source. The more button selects tab 2 and sets the same return
        // flag.
        populateRow(items,nextToWatchWrapper,R.string.dashboard_next_to_watch,TraktItemsFragment.ListSource.PROGRESS,false,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.selectTab(2);
                mainActivity.setReturnToFirstTab(true);
            }
        });
    }

    @Override
    public void onRecentlyWatchedLoaded(List<TraktItem> items) {
        // Shows a native ad as well. The more button opens the user lists page with index 0.
        populateRow(items,recentlyWatchedWrapper,R.string.dashboard_recently_watched,null,true,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = IntentFactory.userlistsIntent(activity, 0);
                activity.startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DataSourceEvent event) {
       if (presenter!=null){
           presenter.loadNextToWatch();
           presenter.loadUpcomingSchedule();
           presenter.loadRecentlyWatched();
           presenter.loadTrendingShows();
           presenter.loadPopularShows();
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ItemEvent event) {
        // Only a finished sync reloads the database-backed rows; every other sync status is
        // ignored.
        if (event.item== TraktUpdaterManager.SyncStatus.COMPLETE) {
            if (presenter!=null){
                presenter.loadNextToWatch();
                presenter.loadUpcomingSchedule();
                presenter.loadRecentlyWatched();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ProgressOnlyEvent event) {
        // Only WATCHED progress reloads the three user-data rows; other progress values change
        // nothing here.
        if (presenter!=null && event.progress== Values.PROGRESS.WATCHED){
            presenter.loadNextToWatch();
            presenter.loadUpcomingSchedule();
            presenter.loadRecentlyWatched();
        }
    }

    @Override
    public void onRefresh() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (presenter!=null) {
                    presenter.loadNextToWatch();
                    presenter.loadTrendingShows();
                    presenter.loadPopularShows();
                    presenter.loadUpcomingSchedule();
                    presenter.loadRecentlyWatched();
                }
                TraktUpdaterManager.getInstance().restartSync();
            }
        });
    }
}
