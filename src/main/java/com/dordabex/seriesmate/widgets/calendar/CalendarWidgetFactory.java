/*
 * Builds the rows of the calendar widget's list from upcoming episodes stored in Realm.
 * loadEpisodes runs in the constructor and again in onDataSetChanged. It copies each episode, plus
 * its show's poster thumbnail URL, into a fresh Episode kept in the episodes field. getViewAt
 * reads that field by position, looks up the show for titles, air date and network, and blocks on
 * Glide for the poster. It then attaches a fill-in intent whose extras the provider's
 * EPISODE_ACTION handler reads, and colors the row from the white/black and opacity preferences.
 */
package com.dordabex.seriesmate.widgets.calendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Calendar Widget factory class.
 * Used to create the Adapter for the Remote Views list
 * on the Widget {@link CalendarWidgetProvider}
 */
class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Application context handed in by the service; used for resources, preferences and Glide.
     */
    private Context context;
    /**
     * Snapshot read by getCount and getViewAt; each reload replaces the whole list rather than
     * changing it in place.
     */
    private List<Episode> episodes = new ArrayList<>();

    CalendarWidgetFactory(Context context, Intent intent) {
        this.context = context;
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);
        // Loads eagerly so getCount has data even before the host calls onDataSetChanged.
        episodes  =loadEpisodes();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Runs when the provider calls notifyAppWidgetViewDataChanged; replacing the list here is
        // what lets the widget pick up new episodes.
        episodes = loadEpisodes();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_row);

        Episode episode = getEpisode(position);
        if (episode == null) {
            return rv;
        }

        // True when the widget is set to white: rows then get #333333 text on a white background,
        // otherwise white text on background_black.
        boolean shouldUseDarkColors = !PreferenceUtils.isCalendarWidgetNotWhite(context);

        // Realm instances are bound to the thread that opens them, so this call opens its own and
        // closes it before returning.
        Realm realm = Realm.getDefaultInstance();
        // If no show is found, the three text views keep their layout defaults, but the poster,
        // click intent and colors are still applied.
        Show show = DatabaseManager.getInstance().getShowOf(realm, episode);

        if (show != null) {
            String title = UiUtils.formatPair(episode.getSeason(), episode.getNumber()) + " " + episode.getTitle();

            DateTime episodeAirDate = DateTimeUtils.getAirDateTime(show, episode.getFirstAiredTimeStamp());
            LocalDate higherLimit = new LocalDate();
            // Counts whole calendar days from today to the local air date: positive for future
            // episodes, negative for past ones.
            Days days = Days.daysBetween(higherLimit, new LocalDate(episodeAirDate));

            String subtitle;
            // Only -1, 0 and 1 (yesterday, today, tomorrow) use the relative-day-plus-time format;
            // an episode airing in 2 days gives 2 and falls to the full-date format.
            if (days.getDays() < 2 && days.getDays() >= -1) {
                subtitle = context.getString(R.string.notification_subtitle,
                        DateTimeUtils.getRelativeDayLabel(context, episodeAirDate),
                        DateTimeUtils.formatTime(episodeAirDate),
                        show.getNetwork());
            } else {
                subtitle = context.getString(R.string.widget_release_date,
                        DateTimeUtils.formatFullDate(episodeAirDate),
                        show.getNetwork(),
                        DateTimeUtils.getRelativeDayLabel(context, episodeAirDate));
            }

            rv.setTextViewText(R.id.show_title, show.getTitle());
            rv.setTextViewText(R.id.episode_title, title);
            rv.setTextViewText(R.id.episode_release_date, subtitle);
        }

        // originalTitle here holds the poster thumbnail URL that loadEpisodes stored; rows without
        // one skip the poster.
        if (!TextUtils.isEmpty(episode.getOriginalTitle())) {
            int width = (int)UiUtils.dpToPx(context, 40);
            int height = (int)UiUtils.dpToPx(context, 60);

            // submit(...).get() blocks until Glide delivers a 40x60 dp bitmap, which is permitted
            // because the widget host calls getViewAt off the UI thread.
            FutureTarget<Bitmap> futureImage = Glide
                    .with(context)
                    .asBitmap()
                    .load(episode.getOriginalTitle())
                    .submit(width, height);

            try {
                Bitmap image = futureImage.get();
                rv.setImageViewBitmap(R.id.poster, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Next, we set a fill-intent which will be used to fill-in the pending intent template
        // which is set on the collection view in CalendarWidgetProvider.
        Bundle extras = new Bundle();
        // These keys must match the ones CalendarWidgetProvider.onReceive reads under
        // EPISODE_ACTION.
        extras.putString("show_id", episode.getShowId());
        extras.putInt("episode_number", episode.getNumber());
        extras.putInt("season_number", episode.getSeason());

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.row, fillInIntent);

        rv.setTextColor(R.id.show_title, shouldUseDarkColors ? Color.parseColor("#333333") : Color.WHITE);
        rv.setTextColor(R.id.episode_title, shouldUseDarkColors ? Color.parseColor("#333333") : Color.WHITE);
        rv.setTextColor(R.id.episode_release_date, shouldUseDarkColors ? Color.parseColor("#333333") : Color.WHITE);
        int bgColor = shouldUseDarkColors ? Color.WHITE : ContextCompat.getColor(context, R.color.background_black);
        // Scales the opacity preference so 100 gives 255 and 50 gives 127 (127.5 truncated by the
        // cast); setAlphaComponent rejects any alpha outside 0 to 255.
        int opacity = (int) (PreferenceUtils.getCalendarWidgetOpacity(context) * 2.55F);

        rv.setInt(R.id.row, "setBackgroundColor", ColorUtils.setAlphaComponent(bgColor, opacity));

        realm.close();

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses widget_calendar_row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and hasStableIds returns false, so ids don't follow an
        // episode across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private Episode getEpisode(int position){
        // Positions past the end yield null, which getViewAt turns into an empty row.
        if(episodes!=null&&position<episodes.size()) {
            return episodes.get(position);
        }

        return null;
    }

    /**
     * Load the future episodes
     */
    public List<Episode> loadEpisodes() {
        Realm realm = Realm.getDefaultInstance();
        // The Realm is opened and closed within this call; the returned episodes are new objects
        // filled from the query results, not the results themselves.
        List<TraktItem> traktEpisodes = new ArrayList<>();

        //Load the upcoming episodes
        traktEpisodes.addAll(DatabaseManager.getInstance().getUpcomingEpisodes(realm, 3, 30, Sort.ASCENDING, null));

        List<Episode> results = new ArrayList<>();

        for (TraktItem ep : traktEpisodes) {
            // Assumes every item the upcoming-episodes query returns is an Episode; anything else
            // throws ClassCastException.
            Episode episode = (Episode) ep;

            //Trying the show images
            RealmQuery<Images> imagesRealmQuery = realm.where(Images.class);
            // Images are keyed by show id, so all episodes of one show share the same poster.
            imagesRealmQuery.equalTo("id", episode.getShowId());
            Images images = imagesRealmQuery.findFirst();

            // A new Episode copying only the fields getViewAt needs, so nothing in the list refers
            // back to the Realm closed below.
            Episode show = new Episode();
            show.setTitle(episode.getTitle());
            show.setFirstAiredTimeStamp(episode.getFirstAiredTimeStamp());
            show.setNumber(episode.getNumber());
            show.setSeason(episode.getSeason());
            show.setShowName(episode.getShowName());
            show.setShowId(episode.getShowId());

            // Without an images record, originalTitle stays unset and getViewAt shows no poster.
            if (images != null) {

                //Episode original title stores poster image url for the widget purpose
                show.setOriginalTitle(images.getPoster().getThumb());
            }

            results.add(show);
        }

        realm.close();

        return results;
    }
}
