/*
 * Builds the items of the shows widget's stack from shows stored in Realm. loadShows runs in the
 * constructor and in onDataSetChanged. It gathers in-progress shows from the watchlist, watched
 * list and collection according to three preferences, and copies each, with its fanart URL, into a
 * new Show. getViewAt reads those copies by position, blocks on Glide for the fanart image, and
 * sets a fill-in intent carrying the show's primary key for the provider's open-show handler.
 */
package com.dordabex.seriesmate.widgets.shows;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Show Widget factory class.
 * Used to create the Adapter for the Remote Views stack
 * on the Widget {@link ShowsWidgetProvider}
 */
class ShowsWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Replaced whole by each loadShows call; getCount and getViewAt read it.
     */
    private List<Show> shows = new ArrayList<>();

    ShowsWidgetFactory(Context context, Intent intent) {
        this.context = context;
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Loaded eagerly so getCount has data before the first onDataSetChanged.
        shows =loadShows();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Reached through notifyAppWidgetViewDataChanged from ShowsWidgetProvider, so preference
        // changes take effect on the next widget update.
        shows = loadShows();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return shows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_shows_row);

        Show show = getShow(position);
        if (show == null) {
            return rv;
        }

        Realm realm = Realm.getDefaultInstance();
        rv.setTextViewText(R.id.show_title, show.getTitle());

        // originalTitle carries the fanart URL stored by loadShows; shows without an images record
        // get no picture.
        if (!TextUtils.isEmpty(show.getOriginalTitle())) {
            int width = (int)UiUtils.dpToPx(context, 250);
            int height = (int)UiUtils.dpToPx(context, 200);

            // Blocks until a 250x200 dp bitmap arrives, which is allowed because the host calls
            // getViewAt off the UI thread; failures are only logged.
            FutureTarget<Bitmap> futureImage = Glide
                    .with(context)
                    .asBitmap()
                    .load(show.getOriginalTitle())
                    .submit(width, height);

            try {
                Bitmap image = futureImage.get();
                rv.setImageViewBitmap(R.id.poster, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Next, we set a fill-intent which will be used to fill-in the pending intent template
        // which is set on the collection view in ShowsWidgetProvider.
        Bundle extras = new Bundle();
        // The provider's OPEN_SHOW_ACTION handler forwards this show_id to ShowProfileActivity.
        extras.putString("show_id", show.getPrimaryKey());

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.row, fillInIntent);

        realm.close();

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null selects the host's default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id and is not stable across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private Show getShow(int position) {
        // Out-of-range positions return null and produce an empty item.
        if(shows!=null&&position<shows.size()) {
            return shows.get(position);
        }

        return null;
    }

    /**
     * Load the shows list
     */
    public List<Show> loadShows() {
        Realm realm = Realm.getDefaultInstance();
        List<Show> traktShows = new ArrayList<>();

        // With all three preferences off, the list stays empty and the provider's empty view
        // shows.
        if(PreferenceUtils.isWidgetIncludeWatchlist(context)) {
            //Load the watchlist shows
            traktShows = DatabaseManager.getInstance().getShowsInProgress(realm, Values.DATASOURCE.WATCHLIST);
        }

        // Watched-list shows are appended without a duplicate check.
        if(PreferenceUtils.isWidgetIncludeWatchedlist(context)) {
            //Load the watched list shows
            traktShows.addAll(DatabaseManager.getInstance().getShowsInProgress(realm, Values.DATASOURCE.WATCHEDLIST));
        }

        if(PreferenceUtils.isWidgetIncludeCollection(context)) {
            //Load the collection shows that are not in the list yet
            List<Show> shows = DatabaseManager.getInstance().getShowsInProgress(realm, Values.DATASOURCE.COLLECTION);

            for(Show show:shows) {
                // Only collection shows are filtered, using Show.equals, against what the two
                // earlier sources added.
                if(!traktShows.contains(show)) {
                    traktShows.add(show);
                }
            }
        }

        List<Show> results = new ArrayList<>();

        for (Show show : traktShows) {

            //Trying the show images
            RealmQuery<Images> imagesRealmQuery = realm.where(Images.class);
            // Images are keyed by the show's primary key.
            imagesRealmQuery.equalTo("id", show.getPrimaryKey());
            Images images = imagesRealmQuery.findFirst();

            // A new Show holding only the title and ids, so the results do not point into the
            // Realm closed below.
            Show showObject = new Show();
            showObject.setTitle(show.getTitle());
            showObject.getIds().setTrakt(show.getIds().getTrakt());
            showObject.getIds().setTmdb(show.getIds().getTmdb());
            showObject.getIds().setTvdb(show.getIds().getTvdb());
            // Called after the three ids are copied; this key is what getViewAt later sends as
            // show_id.
            showObject.updatePrimaryKey();
            showObject.updateDates();

            if (images != null) {
                showObject.setOriginalTitle(images.getFanart().getMedium());
            }

            results.add(showObject);
        }

        realm.close();

        return results;
    }
}
