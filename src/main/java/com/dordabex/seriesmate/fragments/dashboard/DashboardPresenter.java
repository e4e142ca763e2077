/*
 * Loads the items for the dashboard's five rows and pushes each result to a DashboardView
 * callback. Trending and popular shows come from TraktApi. Next to watch, recently watched and
 * upcoming come from DatabaseManager queries on the given Realm, and are loaded only for a
 * logged-in user. Each load method runs on its own and asynchronously, so rows may arrive in any
 * order. The database-backed rows are cut to rowLimit items.
 */
package com.dordabex.seriesmate.fragments.dashboard;

import android.content.Context;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.ShowPreferences;

import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class DashboardPresenter {

    private DashboardView view;
    private Context context;
    private Realm realm;
    /**
     * Maximum item count for the database-backed rows: 10 on tablets and 5 otherwise, set in the
     * constructor from the isTablet resource.
     */
    private int rowLimit=5;

    public DashboardPresenter(Context context,DashboardView view,Realm realm) {
        this.view = view;
        this.context=context;
        this.realm=realm;

        if (context.getResources().getBoolean(R.bool.isTablet)){
            rowLimit=10;
        }
        else rowLimit=5;
    }

    public void loadPopularShows(){
        TraktApi.getInstance().getPopularShows(1,30,true
                , new TraktApi.ApiResultCallback<List<Show>>() {

                    @Override
                    public void onResult(Response response, boolean live, List<Show> result) {

                        // Callbacks not flagged live are dropped, so the view is updated only from
                        // results marked live.
                        if (!live) {
                            return;
                        }

                        // Copies the shows into a TraktItem list because the view callback takes
                        // List<TraktItem>. The full result is passed on without the rowLimit cap.
                        List<TraktItem> list=new ArrayList<>();
                        list.addAll(result);
                        view.onPopularLoaded(list);

                    }
                });
    }

    public void loadRecentlyWatched(){
        // Without a login nothing is reported, so the row keeps the GONE visibility the fragment
        // gave it.
        if (!DatabaseManager.getInstance().isLoggedIn()){
            return;
        }

        // Watched episodes are sorted newest first by lastWatchedAtTimestamp, so the capped
        // sublist holds the most recent ones.
        DatabaseManager.getInstance().queryItems(realm, Values.ITEM.EPISODE, Values.DATASOURCE.WATCHEDLIST, "lastWatchedAtTimestamp", Sort.DESCENDING,null, new DatabaseManager.ResultsCallback() {
            @Override
            public void onResults(RealmResults queryResults) {
                if (queryResults==null)return;

                int limit=0;
                // Caps the list at rowLimit. With 12 results on a phone the row gets items 0 to 4;
                // with 3 results it gets all 3.
                if (queryResults.size()>rowLimit)limit = rowLimit; else limit= queryResults.size();

                List<TraktItem> list =queryResults.subList(0,limit);
                view.onRecentlyWatchedLoaded(list);
            }
        });
    }

    public void loadTrendingShows(){
        TraktApi.getInstance().getTrendingShows(1,30,true
                , new TraktApi.ApiResultCallback<List<Show>>() {

                    @Override
                    public void onResult(Response response, boolean live, List<Show> result) {

                        if (!live) {
                            return;
                        }

                        List<TraktItem> list=new ArrayList<>();
                        list.addAll(result);
                        view.onTrendingLoaded(list);
                    }
                });
    }

    public void loadNextToWatch(){
        if (!DatabaseManager.getInstance().isLoggedIn()){
            return;
        }

        ShowPreferences preferences=new ShowPreferences();
        preferences.setVisible(false);
        preferences.setCached(false);

        DatabaseManager.getInstance().queryItems(realm, Values.ITEM.SHOW, Values.DATASOURCE.WATCHEDLIST, "lastWatchedAtTimestamp", Sort.DESCENDING,preferences, new DatabaseManager.ResultsCallback() {
            @Override
            public void onResults(RealmResults queryResults) {
                if (queryResults==null)return;

                int limit=0;
                if (queryResults.size()>rowLimit)limit = rowLimit; else limit= queryResults.size();

                List<TraktItem> list =queryResults.subList(0,limit);
                view.onNextToWatchLoaded(list);


            }
        });
    }

    public void loadUpcomingSchedule(){
        if (!DatabaseManager.getInstance().isLoggedIn()){
            return;
        }

        // Upcoming episodes are sorted in ascending order, so the cap keeps the first ones. The
        // sublist is taken from an ArrayList copy of the results, not from the results themselves.
        DatabaseManager.getInstance().getUpcomingEpisodesAsync(realm, 2, 30, Sort.ASCENDING, null, new DatabaseManager.ResultsCallback() {
            @Override
            public void onResults(RealmResults queryResults) {
                if (queryResults==null)return;

                int limit=0;
                if (queryResults.size()>rowLimit)limit = rowLimit; else limit= queryResults.size();
                List<TraktItem> listTemp=new ArrayList<>();
                listTemp.addAll(queryResults);
                List<TraktItem> list =listTemp.subList(0,limit);
                view.onUpcomingLoaded(list);
            }
        });
    }
}
