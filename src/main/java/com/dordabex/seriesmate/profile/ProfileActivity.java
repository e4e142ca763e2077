/*
 * Shows the signed-in Trakt user's profile: a themed collapsing header with avatar, name, age and
 * location read from the Settings held by DatabaseManager, and a sign-out button. When settings
 * exist, it also shows remote watch statistics with a ratings column chart and a strip of up to
 * five top-rated shows from the local Realm database. onCreate inflates the layout and calls
 * setupViews, which also reruns whenever a ResetEvent arrives on the main thread. setupViews fills
 * the header and then calls loadStats, whose network callback draws the stats and nests a Realm
 * query for the favourites list. Signing out wipes local data and credentials and posts that same
 * ResetEvent.
 */
package com.dordabex.seriesmate.profile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.TraktPreferences;
import com.dordabex.apihelper.api.trakt.entities.RatingsDistibution;
import com.dordabex.apihelper.api.trakt.entities.Settings;
import com.dordabex.apihelper.api.trakt.entities.Stats;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.components.gravity.ListGravityHelper;
import com.dordabex.seriesmate.event.ResetEvent;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Sort;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.ColumnChartData;

import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class ProfileActivity extends BaseActivity2 {

    /**
     * Kept as a field so onBackPressed can hide the same button that setupViews found and wired.
     */
    private FloatingActionButton signOutButton;

    /**
     * Runs on the main thread because setupViews works on views. A reset rebuilds the whole header
     * from the currently stored data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetEvent event) {
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        final View profileInfoWrapper = findViewById(R.id.profileInfoWrapper);


        collapsingToolbarLayout.setContentScrimColor(ThemeColorUtils.getPrimaryColor(activity));
        collapsingToolbarLayout.setStatusBarScrimColor(ThemeColorUtils.getPrimaryColor(activity));
        collapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT < 21) {
            collapsingToolbarLayout.setExpandedTitleMarginTop((int) UiUtils.dpToPx(activity, 50));
        } else {
            collapsingToolbarLayout.setExpandedTitleMarginTop((int) UiUtils.dpToPx(activity, 65));
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Only launches with a "stats" extra set to true open with the header collapsed. Other
            // launches keep it expanded.
            if (intent.hasExtra("stats") && intent.getBooleanExtra("stats", false)) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // The profile block is hidden only when the bar is fully collapsed, that
                        // is when the absolute offset equals the total scroll range. For a 300px
                        // range, an offset of -300 hides it and -299 shows it again.
                        profileInfoWrapper.setVisibility(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange() ? View.GONE : View.VISIBLE);
                    }
                });
                // The listener is registered first, so offset changes caused by this collapse
                // reach it.
                appBarLayout.setExpanded(false);
            }
        }

        signOutButton = (FloatingActionButton) findViewById(R.id.sign_out);
        if (signOutButton != null) {
            signOutButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColorUtils.getPrimaryColor(activity)));
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        TextView username = (TextView) findViewById(R.id.username);
        TextView location = (TextView) findViewById(R.id.location);
        TextView age = (TextView) findViewById(R.id.age);

        if (backdrop != null)
            backdrop.setImageDrawable(UiUtils.tintDrawable(activity, R.drawable.bg_header, ThemeColorUtils.getPrimaryColor(activity)));


        if (signOutButton != null) {
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sign-out order matters here. Local records and settings are cleared first,
                    // then sync markers, tokens and the stored username are blanked. Next,
                    // ResetEvent lets subscribers refresh, the Trakt logout page is handed to
                    // IntentFactory with the app context, and this screen closes.
                    DatabaseManager.getInstance().deleteAllRecords(realm);
                    DatabaseManager.getInstance().setSettings(null);
                    TraktPreferences.resetLastActivities(activity);
                    TraktPreferences.saveAccessTokenToPreferences(activity, "", "");
                    PreferenceUtils.setUsername(activity, "");
                    EventBus.getDefault().post(new ResetEvent());
                    IntentFactory.openUrl(SeriesMateApp.getAppContext(), "https://trakt.tv/logout", ThemeColorUtils.getPrimaryColor(SeriesMateApp.getAppContext()));
                    finish();
                }
            });
        }

        // With no stored settings, only the cached username (if any) becomes the title. The early
        // return also skips loadStats, which reads the username from these settings.
        Settings settings = DatabaseManager.getInstance().getSettings();
        if (settings == null) {
            if (!TextUtils.isEmpty(PreferenceUtils.getUsername(activity))) {
                collapsingToolbarLayout.setTitle(PreferenceUtils.getUsername(activity));
            }
            return;
        } else {

            // The avatar is loaded only for a non-empty full-size URL. The generic figure is
            // passed for both fallback drawables.
            if (avatar != null && !TextUtils.isEmpty(settings.getUser().getImages().getAvatar().getFull())) {
                ImageLoader.loadImage(activity, settings.getUser().getImages().getAvatar().getFull(), R.drawable.ic_generic_man_56, R.drawable.ic_generic_man_56, avatar);
            }

            if (username != null) {
                if (!TextUtils.isEmpty(settings.getUser().getUsername())) {
                    username.setVisibility(View.VISIBLE);
                    username.setText(settings.getUser().getUsername());
                } else {
                    username.setVisibility(View.GONE);
                }
            }

            if (age != null) {
                // An age of zero or less counts as unknown and hides the field.
                if (settings.getUser().getAge() > 0) {
                    age.setVisibility(View.VISIBLE);
                    age.setText(String.format(activity.getString(R.string.bio_age), settings.getUser().getAge()));
                } else {
                    age.setVisibility(View.GONE);
                }
            }

            if (location != null) {
                if (!TextUtils.isEmpty(settings.getUser().getLocation())) {
                    location.setVisibility(View.VISIBLE);
                    location.setText(settings.getUser().getLocation());
                } else {
                    location.setVisibility(View.GONE);
                }
            }

            // The display name is preferred as the title. Without it, the username moves into the
            // title and its separate line is hidden, so it is not shown twice.
            if (!TextUtils.isEmpty(settings.getUser().getName())) {
                collapsingToolbarLayout.setTitle(settings.getUser().getName());
            } else {
                collapsingToolbarLayout.setTitle(settings.getUser().getUsername());
                username.setVisibility(View.GONE);
            }
            loadStats();
        }

    }

    /**
     * Hides the floating sign-out button before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (signOutButton != null)
            signOutButton.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * Fetches Trakt stats for the stored user's username. Precondition: DatabaseManager has
     * settings, which setupViews checks before calling. The result is drawn only on a successful
     * call with a body, and the favourites query runs only after that.
     */
    private void loadStats() {
        TraktApi.getInstance().getStats(DatabaseManager.getInstance().getSettings().getUser().getUsername(), new TraktApi.ApiResultCallback<Stats>() {
            @Override
            public void onResult(retrofit2.Response response, boolean isSuccess, Stats data) {

                // A null activity reference ends the callback before any view lookup.
                if (activity == null)
                    return;

                if (isSuccess && data != null) {

                    View statsWrapper = findViewById(R.id.stats_wrapper);
                    TextView moviesStats = (TextView) findViewById(R.id.tv_stats_movies);
                    TextView showsStats = (TextView) findViewById(R.id.tv_stats_shows);
                    TextView collectingStats = (TextView) findViewById(R.id.tv_stats_collecting);
                    ColumnChartView ratingsGraph = (ColumnChartView) findViewById(R.id.ratings_graph);

                    statsWrapper.setVisibility(View.VISIBLE);

                    // The value is treated as minutes and split into days, leftover hours and
                    // leftover minutes. For example, 1530 gives 1 day; 25 total hours minus 24
                    // gives 1 hour; and 1530 minus 25*60 gives 30 minutes.
                    long durationInMillis = data.getEpisodes().getMinutes();
                    int days = (int) TimeUnit.MINUTES.toDays(durationInMillis);
                    long hours = TimeUnit.MINUTES.toHours(durationInMillis) - (days * 24);
                    long minutes =
                            TimeUnit.MINUTES.toMinutes(durationInMillis) - (TimeUnit.MINUTES.toHours(durationInMillis) * 60);

                    // Format arguments go in this order: days, hours, minutes, episodes watched,
                    // episode plays, shows watched. They must match the placeholders in
                    // time_watching_shows.
                    showsStats.setText(String.format(activity.getString(R.string.time_watching_shows), days, hours, minutes, data.getEpisodes().getWatched(), data.getEpisodes().getPlays(), data.getShows().getWatched()));

                    // The same day, hour and minute split is repeated for movies, reusing the
                    // variables.
                    durationInMillis = data.getMovies().getMinutes();
                    days = (int) TimeUnit.MINUTES.toDays(durationInMillis);
                    hours = TimeUnit.MINUTES.toHours(durationInMillis) - (days * 24);
                    minutes =
                            TimeUnit.MINUTES.toMinutes(durationInMillis) - (TimeUnit.MINUTES.toHours(durationInMillis) * 60);
                    moviesStats.setText(String.format(activity.getString(R.string.time_watching_movies), days, hours, minutes, data.getMovies().getPlays()));

                    // Collected counts are passed in episode, show, movie order.
                    collectingStats.setText(String.format(activity.getString(R.string.time_collecting), data.getEpisodes().getCollected(), data.getShows().getCollected(), data.getMovies().getCollected()));

                    ratingsGraph.setZoomEnabled(false);
                    ratingsGraph.setValueSelectionEnabled(true);
                    ratingsGraph.setZoomEnabled(false);
                    List<lecho.lib.hellocharts.model.Column> columns = new ArrayList<>();
                    List<lecho.lib.hellocharts.model.AxisValue> axisValues1 = new ArrayList<>();
                    List<lecho.lib.hellocharts.model.SubcolumnValue> values;

                    // Each pass copies one bucket of the distribution into ratingValue, so the
                    // switch must cover every i from 1 to 10, or a column would repeat the
                    // previous value.
                    int ratingValue = 0;
                    RatingsDistibution distribution = data.getRatings().getDistribution();

                    // Builds ten single-value columns, one per rating from 1 to 10.
                    for (int i = 1; i <= 10; i++) {

                        switch (i) {
                            case 1:
                                ratingValue = distribution._1;
                                break;
                            case 2:
                                ratingValue = distribution._2;
                                break;
                            case 3:
                                ratingValue = distribution._3;
                                break;
                            case 4:
                                ratingValue = distribution._4;
                                break;
                            case 5:
                                ratingValue = distribution._5;
                                break;
                            case 6:
                                ratingValue = distribution._6;
                                break;
                            case 7:
                                ratingValue = distribution._7;
                                break;
                            case 8:
                                ratingValue = distribution._8;
                                break;
                            case 9:
                                ratingValue = distribution._9;
                                break;
                            case 10:
                                ratingValue = distribution._10;
                                break;
                        }

                        values = new ArrayList<>();
                        values.add(new lecho.lib.hellocharts.model.SubcolumnValue(ratingValue, ContextCompat.getColor(activity, R.color.red_trakt)));


                        lecho.lib.hellocharts.model.Column column = new lecho.lib.hellocharts.model.Column(values);
                        column.setHasLabels(false);
                        // Value labels appear only for a selected column, which works with value
                        // selection enabled above.
                        column.setHasLabelsOnlyForSelected(true);
                        columns.add(column);


                        // Axis positions are zero-based while labels show the rating: i = 1 sits
                        // at position 0 labelled "1", and i = 10 sits at 9 labelled "10".
                        lecho.lib.hellocharts.model.AxisValue axisValue = new lecho.lib.hellocharts.model.AxisValue(i - 1);
                        axisValue.setLabel(String.valueOf(i));
                        axisValues1.add(axisValue);

                    }

                    ColumnChartData ratingsDistribution = new ColumnChartData(columns);
                    lecho.lib.hellocharts.model.Axis xAxis1 = new lecho.lib.hellocharts.model.Axis(axisValues1);
                    xAxis1.setHasLines(false);
                    // The axis title embeds the total number of ratings through a format argument.
                    xAxis1.setName(activity.getString(R.string.ratings_distribution_axis_title, data.getRatings().getTotal()));
                    ratingsDistribution.setAxisXBottom(xAxis1);
                    ratingsGraph.setColumnChartData(ratingsDistribution);

                    // Queries locally stored rated shows sorted by the user's rating, highest
                    // first, so the first entries are the favourites.
                    DatabaseManager.getInstance().queryItems(realm, Values.ITEM.SHOW, Values.DATASOURCE.RATED, "mUserRating", Sort.DESCENDING, null, new DatabaseManager.ResultsCallback() {
                        @Override
                        public void onResults(final RealmResults data) {

                            if (activity == null)
                                return;

                            final RecyclerView favoriteShowsRv = activity.findViewById(R.id.recycler_view_favorite_shows);
                            final View favoriteShowsTitle = activity.findViewById(R.id.v_your_fav_shows);
                            if (favoriteShowsRv != null) {
                                favoriteShowsRv.setNestedScrollingEnabled(false);
                                favoriteShowsRv.clearFocus();
                                favoriteShowsRv.setFocusableInTouchMode(false);

                                if (data != null && !data.isEmpty()) {
                                    favoriteShowsTitle.setVisibility(View.VISIBLE);
                                    final List favoriteShows = new ArrayList<>();
                                    // At most five shows are copied into a plain list: with 8
                                    // results, only indices 0 to 4 are kept.
                                    if (data.size() > 5) {
                                        favoriteShows.addAll(data.subList(0, 5));
                                    } else {
                                        favoriteShows.addAll(data);
                                    }
                                    favoriteShowsRv.setVisibility(View.VISIBLE);
                                    favoriteShowsRv.setHasFixedSize(true);
                                    // A one-row grid laid out horizontally makes a single sideways
                                    // strip.
                                    GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
                                    favoriteShowsRv.setLayoutManager(linearLayoutManager);
                                    RecyclerViewAllItemsAdapter adapter = new RecyclerViewAllItemsAdapter(activity, favoriteShowsRv, linearLayoutManager, realm, null);
                                    favoriteShowsRv.setAdapter(adapter);
                                    new ListGravityHelper(Gravity.START).attachTo(favoriteShowsRv);
                                    adapter.setItems(favoriteShows);

                                } else {
                                    favoriteShowsRv.setVisibility(View.GONE);
                                }
                            }
                        }

                    });

                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here, not only
        // home.
        return true;
    }


}
