/*
 * Activity that pages through the episodes of one season of a show, one tab per episode, under a
 * collapsing toolbar whose header shows the selected episode's title, the show, the season and a
 * backdrop image. onCreate reads the show id and season from the Intent, finds the show in Realm
 * or builds a stub from the id and fetches its summary from Trakt, then calls initViews. initViews
 * fills the pager from the database, or from Trakt or TMDB depending on AppConstants.enabled,
 * turning fetched episodes into managed Realm items. Page selection and the fetch callbacks
 * refresh currentEpisode and then the header and backdrop, which read that shared field. The
 * scroll listener and applyColor share backgroundDrawable and overlayAlpha for the toolbar tint.
 */
package com.dordabex.seriesmate.episodesprofile;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbEpisode;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.seasonsprofile.SeasonsProfileActivity;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.core.view.ViewCompat;

import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the episodes of a season of a show, one tab per episode.
 */
public class EpisodesProfileActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener {

    /**
     * Header image; updateBackdrop loads fanart into it and may make it open the gallery, and it
     * is the shared element for the show transition.
     */
    private ImageView backdropView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    /**
     * Last color applied by applyColor, black under the AMOLED theme; passed along when an
     * external site is opened from the menu.
     */
    private int statusColor;
    /**
     * Toolbar background; applyColor sets its color and the scroll listener animates its alpha
     * between 0 and 255.
     */
    private ColorDrawable backgroundDrawable;
    /**
     * Set by the fanart callback so updateBackdrop does not fetch again for the same episode;
     * reset on every page change.
     */
    private boolean fanartLoaded;
    private Show show;
    /**
     * Pager contents, loaded from the database in initViews and rebuilt in the network callbacks;
     * may contain any TraktItem, so lookups check for Episode.
     */
    private List<TraktItem> items;
    /**
     * -1 means the extra was missing, and onCreate then finishes the activity.
     */
    private int seasonNumber = -1;
    private EpisodePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private TextView seasonView;
    private View titleWrapper;
    /**
     * Target alpha of the toolbar background, only ever 0 or 255; the scroll listener compares
     * against it so an animation starts only when the target changes.
     */
    private int overlayAlpha;
    /**
     * Episode on the selected page; null until the adapter holds items, and every header and
     * backdrop update reads it.
     */
    private Episode currentEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and newer the status bar is made transparent so the backdrop can draw behind
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.episode_profile);
        String showId = "";
        Intent startIntent = getIntent();
        if (startIntent != null) {
            if (startIntent.hasExtra("show_id")) {
                showId = startIntent.getStringExtra("show_id");
            }
            if (startIntent.hasExtra("season_number")) {
                seasonNumber = startIntent.getIntExtra("season_number", -1);
            }
            // Opening from a widget switches app-wide flags before any views are built.
            if (startIntent.hasExtra("from_widget")) {
                if (startIntent.getBooleanExtra("from_widget", false)) {
                    SeriesMateApp.setCardsEnabled(false);
                    SeriesMateApp.setTabletLayout(true);
                }
            }
        }
        // Without a show id or a season there is nothing to show, so the activity ends before any
        // view is touched.
        if (TextUtils.isEmpty(showId) || seasonNumber == -1) {
            finish();
            return;
        }

        // The show is matched by its "id" primary key against the string from the Intent.
        RealmQuery query = realm.where(Show.class);
        query.equalTo("id", showId);
        show = (Show) query.findFirst();
        // When the show is not stored, a stub is built from the id parsed as a Trakt number; a
        // non-numeric id such as "abc" throws inside the try and finishes the activity.
        if (show == null) {
            show = new Show();
            try {
                show.getIds().setTrakt(Integer.valueOf(showId));
                if (startIntent != null && startIntent.hasExtra("name")) {
                    show.setTitle(startIntent.getStringExtra("name"));
                }
            } catch (Exception e) {
                finish();
                return;
            }
            // Runs only once the Trakt id is set; an id of 0 or below, such as "0", passes parsing
            // but is rejected just after.
            show.updatePrimaryKey();
            if (show.getIds().getTrakt() <= 0) {
                finish();
                return;
            }
            // The summary arrives asynchronously, so initViews below first runs with the stub and
            // runs again here after a successful fetch.
            TraktApi.getInstance().getShowSummary(show, new TraktApi.ApiResultCallback<Show>() {
                @Override
                public void onResult(retrofit2.Response response, boolean success, final Show show) {
                    // The callback may arrive after the activity is gone, in which case it does
                    // nothing.
                    if (activity == null) {
                        return;
                    }
                    if (success) {
                        // Saving and then re-querying leaves the field holding the managed copy
                        // from Realm, which initViews then reads.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                DatabaseManager.getInstance().saveItem(realm, true, show, null);
                                RealmQuery showQuery = realm.where(Show.class);
                                showQuery.equalTo("id", show.getPrimaryKey());
                                EpisodesProfileActivity.this.show = (Show) showQuery.findFirst();
                            }
                        });
                        initViews();
                    } else {
                        // The generic error text is replaced by the connectivity one only when no
                        // network is available.
                        String error = activity.getString(R.string.error);
                        if (!NetworkUtils.isNetworkAvailable(EpisodesProfileActivity.this.activity)) {
                            error = activity.getString(R.string.error_internet);
                        }
                        UiUtils.showSnackbar(activity, error, null);
                    }
                }
            });
        }
        // Runs for both the stored show and the stub, so the pager is shown without waiting for
        // the summary.
        initViews();
    }

    /**
     * @param toolbarColor The new color for the toolbar.
     */
    private void applyColor(int toolbarColor) {
        // The AMOLED theme overrides whatever color was passed in.
        if (PreferenceUtils.isAmoledTheme(activity)) {
            toolbarColor = Color.BLACK;
        }
        statusColor = toolbarColor;
        // ColorDrawable.setColor replaces the drawn color including its alpha, so the current
        // overlayAlpha is reapplied right after.
        backgroundDrawable.setColor(toolbarColor);
        backgroundDrawable.setAlpha(overlayAlpha);
        tabLayout.setBackgroundColor(toolbarColor);
        collapsingToolbar.setContentScrimColor(toolbarColor);
        // The status bar scrim and the backdrop background both use the same darkened shade of the
        // toolbar color.
        collapsingToolbar.setStatusBarScrimColor(ThemeColorUtils.darkenColor(toolbarColor, 60));
        backdropView.setBackgroundColor(ThemeColorUtils.darkenColor(statusColor, 60));
        ThemeColorUtils.setTaskDescriptionColor(activity, toolbarColor);
    }

    private void setupScrollListener() {

        // The status bar height only counts on Lollipop and newer, where content draws under the
        // transparent status bar.
        final int statusBar = UiUtils.isApiAtLeast(Build.VERSION_CODES.LOLLIPOP)
                ? UiUtils.getStatusBarHeight(activity)
                : 0;
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows more negative while
                // collapsing.
                int absOffset = Math.abs(verticalOffset);

                // Fades the title block as the bar collapses: with a scroll range of 400 and an
                // offset of -100 the alpha is (400 - 100) / 400 = 0.75, and 0 when fully
                // collapsed.
                float ratio = appBarLayout.getTotalScrollRange() - absOffset;
                ratio /= appBarLayout.getTotalScrollRange();
                titleWrapper.setAlpha(ratio);
                // The episode title appears in the toolbar only when fully collapsed; otherwise it
                // is cleared, and only if not already empty to avoid redundant updates.
                if (absOffset >= appBarLayout.getTotalScrollRange() && currentEpisode != null) {
                    collapsingToolbar.setTitle(currentEpisode.getTitle());
                } else if (!TextUtils.isEmpty(collapsingToolbar.getTitle())) {
                    collapsingToolbar.setTitle("");
                }
                int startAlpha = overlayAlpha;
                // The overlay turns fully opaque (255) once the visible height of the collapsing
                // toolbar, its height plus the negative offset, drops below the status bar height
                // plus twice ViewCompat.getMinimumHeight(collapsingToolbar); otherwise it is fully transparent. Below
                // Lollipop the status bar term is 0.
                int endAlpha = collapsingToolbar.getHeight() + verticalOffset < statusBar + ViewCompat.getMinimumHeight(collapsingToolbar) * 2 ? 255 : 0;
                // Only crossing the threshold starts an animation; further scrolling on the same
                // side returns here.
                if (overlayAlpha == endAlpha) {
                    return;
                }
                overlayAlpha = endAlpha;
                // Animates the background alpha from the old to the new target over 600 ms.
                final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startAlpha, endAlpha);
                animator.setDuration(600);
                // Fading out (255 to 0) uses a fast-out curve, fading in (0 to 255) a slow-in
                // curve.
                if (startAlpha > endAlpha) {
                    animator.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
                } else {
                    animator.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Animation frames can still arrive after the activity is gone, so they
                        // are ignored then.
                        if (activity == null) {
                            return;
                        }
                        backgroundDrawable.setAlpha((Integer) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     * @param position The ID of the page that was selected.
     */
    @Override
    public void onPageSelected(int position) {
        // currentEpisode must be refreshed first because the header and backdrop read it; clearing
        // fanartLoaded lets the new episode fetch its own images once.
        currentEpisode = getCurrentEpisode();
        fanartLoaded = false;
        updateHeader();
        refreshEmpty();
        updateBackdrop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds an editable share message of the show title, optionally followed by a Trakt link for
     * the current episode, and sends it through the system chooser when confirmed.
     */
    private void showShareDialog() {
        final String shareTitle;
        final String shareLink;
        if (activity == null) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // The layout holds the message field and two link checkboxes; only the Trakt one is shown
        // here.
        final View dlgLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        final EditText input = dlgLayout.findViewById(R.id.editTextDialogUserInput);
        final CheckBox checkBoxTrakt = dlgLayout.findViewById(R.id.include_trakt);
        final CheckBox checkBoxImdb = dlgLayout.findViewById(R.id.include_imdb);
        checkBoxTrakt.setVisibility(View.VISIBLE);
        checkBoxImdb.setVisibility(View.GONE);

        // Both boxes start from the stored preferences, and both states are written back when the
        // share button is pressed.
        checkBoxTrakt.setChecked(PreferenceUtils.isShareTraktLink(activity));
        checkBoxImdb.setChecked(PreferenceUtils.isShareImdbLink(activity));

        try {
            // Any exception while appending the title is ignored, leaving the field empty.
            input.append(show.getTitle());
        } catch (Exception ignored) {
        }
        if (currentEpisode != null) {
            if (!TextUtils.isEmpty(show.getIds().getSlug())) {
                shareLink = " https://trakt.tv/shows/" + show.getIds().getSlug() + "/seasons/" + currentEpisode.getSeason() + "/episodes/" + currentEpisode.getNumber();
            }
            else {
                shareLink = " https://trakt.tv/shows/" + show.getIds().getImdb() + "/seasons/" + currentEpisode.getSeason() + "/episodes/" + currentEpisode.getNumber();
            }
        } else {
            shareLink = "";
        }
        // The link is appended initially only when the stored preference asks for it; the checkbox
        // can add or remove it later.
        if (PreferenceUtils.isShareTraktLink(activity)) {
            input.append(" " + shareLink);
        }
        input.setSelection(input.getText().length());
        // Used as the share subject, e.g. "Title Season 2 Episode 5", or just the title when no
        // episode is selected.
        shareTitle = show.getTitle() + (currentEpisode != null ? " Season " + currentEpisode.getSeason() + " Episode " + currentEpisode.getNumber() : "");

        builder.setView(dlgLayout)
                .setPositiveButton(activity.getString(R.string.settings_share_category), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read and trimmed before it is cleared.
                        String msgStr = input.getText().toString().trim();

                        input.setText("");
                        try {
                            // Messages of 1000 characters or more are refused with a toast instead
                            // of being shared.
                            if (msgStr.length() < 1000) {
                                final String text = msgStr;
                                // The chooser is started from a separate thread, and any exception
                                // there is swallowed.
                                new Thread() {
                                    public void run() {
                                        try {
                                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                            startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.settings_share_category)));
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.tooLong, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        // The checkbox states are saved whenever the share button is pressed,
                        // whether or not the message was sent.
                        PreferenceUtils.setShareImdbLink(activity, checkBoxImdb.isChecked());
                        PreferenceUtils.setShareTraktLink(activity, checkBoxTrakt.isChecked());
                    }
                });
        // A final copy of the link is needed for the listener below.
        final String extra = shareLink;
        // Toggling removes every occurrence of a space plus the link and, when checked, appends it
        // once at the end, then moves the cursor to the end.
        checkBoxTrakt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String oldString = input.getText().toString();
                oldString = oldString.replace(" " + extra, "");
                if (isChecked) {
                    oldString = oldString + " " + extra;
                }
                input.setText(oldString);
                input.setSelection(input.getText().length());
            }
        });

        builder.create().show();
    }

    /**
     * Returns null while the pager is not built yet or when the adapter has no episode at the
     * current page.
     */
    private Episode getCurrentEpisode() {
        Episode episode = null;
        if (viewPager != null) {
            episode = getEpisodeAt(viewPager.getCurrentItem());
        }
        return episode;
    }

    /**
     * The flag is set whether or not loading succeeded, so the following updateBackdrop call falls
     * through to show fanart instead of fetching again.
     */
    private ImageLoader.ImagesCallback createFanartCallback() {
        return new ImageLoader.ImagesCallback() {
            @Override
            public void onImagesLoaded(boolean success, Images images) {
                fanartLoaded = true;
                updateBackdrop();
            }
        };
    }

    /**
     * Selects the page of the episode named by the season_number and episode_number extras, both
     * defaulting to 0.
     */
    private void scrollToRequestedEpisode() {
        int index = AppConstants.noRequestCode;
        int episodeNumber = 0;
        int seasonNumber = 0;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            if (startIntent.hasExtra("season_number")) {
                seasonNumber = startIntent.getIntExtra("season_number", 0);
            }
            if (startIntent.hasExtra("episode_number")) {
                episodeNumber = startIntent.getIntExtra("episode_number", 0);
            }
        }
        // Linear scan for the first Episode matching both numbers; non-episode items are skipped.
        for (int i = 0; i < items.size(); i++) {
            TraktItem item = items.get(i);
            if (item instanceof Episode) {
                Episode episode = (Episode) item;
                if (episode.getNumber() == episodeNumber && episode.getSeason() == seasonNumber) {
                    index = i;
                    break;
                }
            }
        }
        // scroll to the requested episode
        if (index > 0) {
            // index stays at AppConstants.noRequestCode when nothing matches; position 0 is the
            // pager's starting page, so only positions above 0 need a move.
            viewPager.setCurrentItem(index);
        }
    }

    private void initViews() {
        // A fresh drawable each call becomes the toolbar background just below; applyColor and the
        // scroll animator then act on it.
        backgroundDrawable = new ColorDrawable();
        backdropView = (ImageView) findViewById(R.id.backdrop);
        ImageView posterTabletView = (ImageView) findViewById(R.id.iv_poster_profile);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewCompat.setBackground(toolbar, backgroundDrawable);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        seasonView = (TextView) findViewById(R.id.subtitle_season);
        titleWrapper = findViewById(R.id.title_wrapper);
        // Underlining marks the show and season lines, which updateHeader makes clickable.
        seasonView.setPaintFlags(seasonView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        subtitleView.setPaintFlags(subtitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        overlayAlpha = 0;
        // The expanded title is transparent so only the custom title block shows while expanded;
        // the scroll listener sets the collapsed title.
        collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
        collapsingToolbar.setExpandedTitleColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.transparent));
        collapsingToolbar.setExpandedTitleMarginBottom((int) UiUtils.dpToPx(activity, 65f));
        // Below Lollipop the content does not draw under the status bar, so the margin grows by
        // its height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.setExpandedTitleMarginBottom(collapsingToolbar.getExpandedTitleMarginBottom() + UiUtils.getStatusBarHeight(activity));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Stored episodes of this show and season, in the user's sort order.
        items = DatabaseManager.getInstance().getSeasonEpisodes(realm, show.getPrimaryKey(), seasonNumber,
                PreferenceUtils.getEpisodesSortOrder(activity));
        pagerAdapter = new EpisodePagerAdapter(getSupportFragmentManager(), activity, show, seasonNumber);
        // Stored episodes are used only for a library show with at least one of them; otherwise
        // the season is fetched from Trakt or TMDB.
        if (UiUtils.isInLibrary(show) && !items.isEmpty()) {
            pagerAdapter.setItems(items);
        } else if (AppConstants.enabled) {
            TraktApi.getInstance().getSeason(String.valueOf(show.getIds().getTrakt()), seasonNumber, "", true, new TraktApi.ApiResultCallback<List<Episode>>() {
                @Override
                public void onResult(retrofit2.Response response, boolean success, List<Episode> result) {
                    // On success the list is rebuilt: episodes already stored are updated in a
                    // transaction, and each one is added as a managed item; the fetched order is
                    // reversed when the preference is descending.
                    if (success && result != null) {
                        items.clear();
                        Sort sort = PreferenceUtils.getEpisodesSortOrder(activity);
                        for (final Episode episode : result) {
                            RealmQuery query = realm.where(Episode.class);
                            query.equalTo("id", episode.getPrimaryKey());
                            Episode itemInDb = (Episode) query.findFirst();
                            if (itemInDb != null) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        DatabaseManager.getInstance().saveItem(realm, true, episode, null);
                                    }
                                });
                            }
                            items.add(DatabaseManager.getInstance().getManagedItem(realm, episode));
                        }
                        if (sort == Sort.DESCENDING) {
                            Collections.reverse(items);
                        }
                    }
                    // Runs even on failure, then leaving the database list in place, and refreshes
                    // everything that depends on the current page.
                    pagerAdapter.setItems(items);
                    currentEpisode = getCurrentEpisode();
                    updateHeader();
                    refreshEmpty();
                    updateBackdrop();
                    scrollToRequestedEpisode();
                }
            });
        } else {
            // TMDB variant: each TMDB episode is first converted to an Episode carrying the show's
            // Trakt, TMDB and TVDB ids and title, then stored and added as above.
            TmdbApi.getInstance().getSeason(String.valueOf(show.getIds().getTmdb()), seasonNumber, new TmdbApi.ApiResultCallback<TmdbSeason>() {
                @Override
                public void onResult(retrofit2.Response response, boolean success, TmdbSeason result) {
                    if (success) {
                        items.clear();
                        Sort sort = PreferenceUtils.getEpisodesSortOrder(activity);
                        for (TmdbEpisode tmdbEpisode : result.getEpisodes()) {
                            final Episode episode = TraktSync.createEpisode(String.valueOf(show.getIds().getTrakt()), show.getIds().getTmdb(), show.getIds().getTvdb(), show.getTitle(), tmdbEpisode);
                            RealmQuery query = realm.where(Episode.class);
                            query.equalTo("id", episode.getPrimaryKey());
                            Episode itemInDb = (Episode) query.findFirst();
                            if (itemInDb != null) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        DatabaseManager.getInstance().saveItem(realm, true, episode, null);
                                    }
                                });
                            }
                            items.add(DatabaseManager.getInstance().getManagedItem(realm, episode));
                        }
                        if (sort == Sort.DESCENDING) {
                            Collections.reverse(items);
                        }
                    }
                    pagerAdapter.setItems(items);
                    currentEpisode = getCurrentEpisode();
                    updateHeader();
                    refreshEmpty();
                    updateBackdrop();
                    scrollToRequestedEpisode();
                }
            });
        }
        // setupWithViewPager builds the tabs from the adapter's pages, so it follows setAdapter.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.white));
        // On the network paths the list may still be empty here, so currentEpisode stays null
        // until the callback refreshes it.
        currentEpisode = getCurrentEpisode();
        scrollToRequestedEpisode();
        // applyColor needs backgroundDrawable, the tabs and the toolbar views, all assigned above.
        applyColor(ThemeColorUtils.getPrimaryColor(activity));
        setupScrollListener();
        updateHeader();
        refreshEmpty();
        updateBackdrop();
        // Logs the show title and season with the opening event.
        Bundle bundle = new Bundle();
        bundle.putString("show_title", show.getTitle());
        bundle.putString("season", String.valueOf(seasonNumber));
        analytics.logEvent("episode_profile_activity", bundle);
        UiUtils.showBannerAd(findViewById(R.id.adView));

    }

    /**
     * Picks the backdrop for the current episode: its stored fanart, a one-time fetch when nothing
     * is stored, or else the show's fanart.
     */
    private void updateBackdrop() {
        final Images images = DatabaseManager.getInstance().getImages(realm, currentEpisode);
        // After the fetch the callback sets fanartLoaded and calls this again, so a second miss
        // skips to the show fallback.
        if (images == null && !fanartLoaded) { // fetch fanart from API
            ImageLoader.fetchImages(show, currentEpisode, createFanartCallback());
        } else if (images != null && !TextUtils.isEmpty(images.getFanart().getMedium())) {
            ImageLoader.loadImage(activity, images.getFanart().getMedium(),
                    0, 0, backdropView);
            backdropView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens only for shows with a TMDB id, with one item using the
                    // medium fanart as its small image and the full fanart for the larger sizes.
                    if (show.getIds().getTmdb() > 0) {
                        ArrayList<GalleryItem> gallery = new ArrayList<>();
                        GalleryItem item = new GalleryItem();
                        item.setSmallUrl(images.getFanart().getMedium());
                        item.setMediumUrl(images.getFanart().getFull());
                        item.setBigUrl(images.getFanart().getFull());
                        gallery.add(item);
                        Intent intent = IntentFactory.galleryIntent(activity, gallery, show.getTitle(), 0);
                        intent.putExtra("id", String.valueOf(show.getIds().getTmdb()));
                        IntentFactory.startWithTransition(activity, intent, backdropView, 0);
                    }
                }
            });
        } else if (show != null) {
            // Also reached when the episode has images but no medium fanart, or when the fetch
            // already ran without storing any.
            Images showImages = DatabaseManager.getInstance().getImages(realm, show);
            if (showImages != null && !TextUtils.isEmpty(showImages.getFanart().getMedium())) {
                ImageLoader.loadImageWithPlaceholder(activity, showImages.getFanart().getMedium(), backdropView);
            }
        }
    }

    private void updateHeader() {
        // Nothing is shown until an episode is selected.
        if (currentEpisode == null || activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(currentEpisode.getTitle())) {
            titleView.setText(currentEpisode.getTitle());
        } else {
            titleView.setText("");
        }
        titleView.setSelected(true);
        if (show != null && !TextUtils.isEmpty(show.getTitle())) {
            subtitleView.setText(show.getTitle());
            // Season 0 is shown as the specials label; other seasons fill the season format with
            // the number.
            if (seasonNumber == 0) {
                seasonView.setText(activity.getString(R.string.title_season_specials));
            } else {
                seasonView.setText(String.format(activity.getString(R.string.title_season), seasonNumber));
            }
            subtitleView.setVisibility(View.VISIBLE);
            seasonView.setVisibility(View.VISIBLE);
            // Listeners are recreated on each header update and use whatever show the field holds
            // when clicked.
            subtitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Pair<View, String>> pairList = new ArrayList<>();
                    pairList.add(Pair.create(
                            (View) backdropView, activity.getString(R.string.transition_cover)));
                    Intent intent = IntentFactory.openItemIntent(activity, show);
                    UiUtils.startActivityWithTransition(activity, intent, AppConstants.noRequestCode,
                            pairList);
                    Bundle bundle = new Bundle();
                    bundle.putString("view", "mSubtitle");
                    analytics.logEvent("episode_profile_click", bundle);
                }
            });
            seasonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the same show_id and season_number extras that this activity reads.
                    Intent intent = new Intent(activity, SeasonsProfileActivity.class);
                    intent.putExtra("show_id", show.getPrimaryKey());
                    intent.putExtra("season_number", seasonNumber);
                    activity.startActivity(intent);
                    Bundle bundle = new Bundle();
                    bundle.putString("view", "mSubtitleSeason");
                    analytics.logEvent("episode_profile_click", bundle);
                }
            });
        } else {
            // Without a show title only the show line is hidden; the season line keeps its
            // previous state.
            subtitleView.setVisibility(View.GONE);
        }
        View seriesPremiereBox = activity.findViewById(R.id.series_premiere);
        // The premiere box shows for episode 1 of any season except the specials season 0.
        if (currentEpisode.getNumber() == 1 && currentEpisode.getSeason() != 0) {
            seriesPremiereBox.setVisibility(View.VISIBLE);
        } else {
            seriesPremiereBox.setVisibility(View.GONE);
        }
    }

    private void refreshEmpty() {
    }

    /**
     * Delegates to the adapter; null before initViews has created it.
     */
    public Episode getEpisodeAt(int position) {
        if (pagerAdapter != null) {
            return pagerAdapter.getEpisodeAt(position);
        }
        return null;
    }

    public Show getShow() {
        return show;
    }

    /**
     * Items are added by title without ids, and onOptionsItemSelected matches them by the same
     * strings, so both must use identical titles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activity == null) {
            return false;
        }
        // The Trakt and TMDB entries appear only when the show has a positive id for that service;
        // share appears for any non-null show.
        if (show != null) {
            if (show.getIds().getTrakt() > 0) {
                androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_view_trakt)), 0);
            }
            if (show.getIds().getTmdb() > 0) {
                androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_view_tmdb)), 0);
            }
            androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(getString(R.string.settings_share_category)), 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null or empty title is replaced with "" so the title comparisons below do not fail on
        // null.
        if (TextUtils.isEmpty(item.getTitle())) {
            item.setTitle("");
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (activity.getString(R.string.icon_menu_view_trakt).equals(item.getTitle())) {
            IntentFactory.openExternalSite(activity, show, currentEpisode,
                    IntentFactory.ExternalSite.TRAKT, statusColor);
            return true;
        }
        if (activity.getString(R.string.icon_menu_view_tmdb).equals(item.getTitle())) {
            IntentFactory.openExternalSite(activity, show, currentEpisode,
                    IntentFactory.ExternalSite.TMDB, statusColor);
            return true;
        }
        // Returns true for every item, including ones that match nothing.
        if (item.getTitle().equals(getString(R.string.settings_share_category))) {
            showShareDialog();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Trakt sync is started every time the activity returns to the foreground.
        TraktUpdaterManager.getInstance().startSync();
    }
}
