/*
 * Shows one TV show's seasons as swipeable tabs, with a collapsing header that holds the backdrop,
 * the season poster, status badges and a progress bar. onCreate loads the show from Realm, or
 * builds one from the intent and asks Trakt for its summary, then calls initViews. initViews wires
 * the views and defers setupViewPager until the shared element transition ends, or until a 400 ms
 * fallback fires. The seasons list and seasonIndex are shared state: every page change recomputes
 * season and refreshes the title, badges, images and progress. EventBus events and menu actions
 * re-run parts of that refresh.
 */
package com.dordabex.seriesmate.seasonsprofile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.tmdb.TmdbApi;
import com.dordabex.apihelper.api.tmdb.entities.TmdbSeason;
import com.dordabex.apihelper.api.tmdb.entities.TmdbShow;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.components.PosterImageView;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SeasonsProfileActivity extends BaseActivity2
        implements ViewPager.OnPageChangeListener {

    /**
     * Loaded from Realm in onCreate, or built from the intent's id and name and then replaced by
     * the stored copy once the Trakt summary is saved.
     */
    private Show show;
    /**
     * Season shown on the currently selected page. It is null when seasonIndex points past the
     * list or at an item that is not a Season.
     */
    private Season season;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View colorBarWrapper;
    private CollapsingToolbarLayout collapsingToolbar;
    private SeasonPagerAdapter pagerAdapter;
    private ImageView backdrop;
    private TextView titleView;
    private TextView subtitleView;
    private View seasonInfoWrapper;
    private PosterImageView posterImage;
    private AppBarLayout appBarLayout;
    private ImageView ratingIcon;
    private ImageView watchlistIcon;
    private ImageView collectionIcon;
    private ProgressBar progressBar;
    /**
     * Last color passed through applyColorScheme, after the AMOLED override. It is later handed to
     * the external-site intents.
     */
    private int currentColor;
    /**
     * Set once the image fetch callback has run, so that loadImages stops asking for season images
     * even if none came back.
     */
    private boolean imagesFetched;
    /**
     * Holds TraktItem rather than Season, so every read goes through getSeasonAt, which filters
     * out other item types.
     */
    private List<TraktItem> seasons = new ArrayList<>();
    /**
     * Index into seasons for the selected tab. It is written by selectInitialSeason and
     * onPageSelected.
     */
    private int seasonIndex;
    /**
     * Set by the shared element transition listener. The 400 ms fallback checks it so that it does
     * not build the pager while the transition is running.
     */
    private boolean transitionStarted;

    /**
     * Shows the show title in the toolbar only when the app bar is fully collapsed, because the
     * expanded header already shows its own title and subtitle views.
     */
    private void setupTitleScrollListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the bar is fully expanded and becomes more negative
                // as it collapses. An absolute value that reaches getTotalScrollRange means fully
                // collapsed: with a range of 400 px, an offset of -400 sets the title and -399
                // clears it.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    collapsingToolbar.setTitle(show.getTitle());

                } else if (!TextUtils.isEmpty(collapsingToolbar.getTitle())) {
                    // The title is cleared only when it is not already empty, which avoids
                    // resetting it on every scroll callback while the bar is expanded.
                    collapsingToolbar.setTitle("");
                }
            }
        });
    }

    /**
     * Builds an editable share text from the show title plus, when enabled, a trakt.tv season
     * link. It then sends the edited text through the system chooser and saves the checkbox
     * choices as share preferences.
     */
    private void showShareDialog() {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View dialogView =
                (View) LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        final CheckBox checkBoxTrakt = (CheckBox) dialogView.findViewById(R.id.include_trakt);
        final CheckBox checkBoxImdb = (CheckBox) dialogView.findViewById(R.id.include_imdb);
        checkBoxTrakt.setVisibility(View.VISIBLE);
        // The IMDb checkbox is hidden here but still initialised from, and written back to, its
        // preference when the dialog is confirmed.
        checkBoxImdb.setVisibility(View.GONE);
        checkBoxTrakt.setChecked(PreferenceUtils.isShareTraktLink(activity));
        checkBoxImdb.setChecked(PreferenceUtils.isShareImdbLink(activity));

        try {
            input.append(show.getTitle());
        } catch (Exception e) {
        }
        // Used as the share subject, for example "Foo Season 2". It falls back to the bare title
        // when no season is selected.
        final String shareText =
                show.getTitle() + (season != null ? " Season " + season.getNumber() : "");
        // The link starts with a space and uses the show slug when present, else the IMDb id,
        // followed by /seasons/ and the season number. With no selected season it is empty, and
        // the checkbox listener then leaves the text untouched.
        final String url =
                season != null
                        ? !TextUtils.isEmpty(show.getIds().getSlug())
                                ? " https://trakt.tv/shows/"
                                        + show.getIds().getSlug()
                                        + "/seasons/"
                                        + season.getNumber()
                                : " https://trakt.tv/shows/"
                                        + show.getIds().getImdb()
                                        + "/seasons/"
                                        + season.getNumber()
                        : "";
        // The dialog opens with the link already appended only when the Trakt preference is on, so
        // the initial text matches the checkbox state set above.
        if (PreferenceUtils.isShareTraktLink(activity)) {
            input.append(" " + url);
        }
        // Puts the cursor at the end of the prefilled text so the user can keep typing after the
        // title or link.
        input.setSelection(input.getText().length());
        alert.setView(dialogView);
        alert.setPositiveButton(
                activity.getString(R.string.settings_share_category),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is read and trimmed before the field is cleared, so the value
                        // shared is what the user saw when confirming.
                        final String value = input.getText().toString().trim();
                        input.setText("");
                        try {
                            // Texts of 1000 characters or more are not shared; a toast is shown
                            // instead, and the preferences below are still saved.
                            if (value.length() < 1000) {
                                Thread shareThread =
                                        new Thread() {
                                            public void run() {

                                                try {

                                                    Intent sendIntent = new Intent();
                                                    sendIntent.setAction(Intent.ACTION_SEND);
                                                    sendIntent.setType("text/plain");

                                                    sendIntent.putExtra(
                                                            Intent.EXTRA_SUBJECT, shareText);
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT, value);
                                                    startActivity(
                                                            Intent.createChooser(
                                                                    sendIntent,
                                                                    activity.getString(
                                                                            (R.string
                                                                                    .settings_share_category))));

                                                } catch (Exception e) {

                                                }
                                            }
                                        };
                                shareThread.start();
                            } else {
                                Toast.makeText(
                                                getApplicationContext(),
                                                R.string.tooLong,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both checkbox states are stored whichever branch ran, so the next dialog
                        // opens with the same choices.
                        PreferenceUtils.setShareImdbLink(activity, checkBoxImdb.isChecked());
                        PreferenceUtils.setShareTraktLink(activity, checkBoxTrakt.isChecked());
                    }
                });

        checkBoxTrakt.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Strips the link (with its separating space) from the current text, then
                        // re-appends it when the box is checked. Toggling off and on therefore
                        // moves the link to the end of whatever the user has typed.
                        String replaced = TextUtils.isEmpty(url)
                                ? input.getText().toString()
                                : input.getText().toString().replace(" " + url, "");
                        String result = isChecked ? replaced + " " + url : replaced;
                        input.setText(result);
                        input.setSelection(input.getText().length());
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Resolves the selected index through getSeasonAt, so the result can be null for an empty list
     * or an out-of-range index.
     */
    private Season getCurrentSeason() {
        return getSeasonAt(seasonIndex);
    }

    /**
     * After the fetch finishes, successful or not, it marks images as fetched and runs loadImages
     * again. The second pass then takes the display branch instead of fetching again.
     */
    private ImageLoader.ImagesCallback createImageLoadCallback() {
        return new ImageLoader.ImagesCallback() {
            @Override
            public void onImagesLoaded(boolean success, Images images) {
                imagesFetched = true;
                loadImages();
            }
        };
    }

    /**
     * Finds the index of the season whose number matches the intent's season_number extra (0 when
     * absent), so the pager can open on the season the caller asked for.
     */
    private void selectInitialSeason() {
        int result = AppConstants.noRequestCode;
        Intent intent = getIntent();
        int requestedSeasonNumber = 0;
        if (intent != null && intent.hasExtra("season_number")) {
            requestedSeasonNumber = intent.getIntExtra("season_number", 0);
        }
        for (int index = 0; index < seasons.size(); index++) {
            TraktItem season = seasons.get(index);
            // Items that are not Season objects are skipped, so only real seasons can match the
            // requested number.
            if (season instanceof Season) {
                int number = ((Season) season).getNumber();
                if (number == requestedSeasonNumber) {
                    result = index;
                    break;
                }
            }
        }
        // The pager is moved only when result ends up above zero. A match at index 0 leaves the
        // pager on its default first page and leaves seasonIndex unchanged.
        if (result > 0) {
            seasonIndex = result;
            viewPager.setCurrentItem(result);
        }
    }

    /**
     * Applies one accent color to the tabs, info bar, toolbar scrim, status bar scrim, backdrop
     * fill and task description. The AMOLED preference overrides any color with black.
     */
    private void applyColorScheme(int color) {
        if (PreferenceUtils.isAmoledTheme(activity)) {
            color = Color.BLACK;
        }
        currentColor = color;
        tabLayout.setBackgroundColor(color);
        colorBarWrapper.setBackgroundColor(color);
        collapsingToolbar.setContentScrimColor(color);
        // The status bar scrim and the backdrop fill use a darker shade of the same color so they
        // stand apart from the toolbar.
        collapsingToolbar.setStatusBarScrimColor(ThemeColorUtils.darkenColor(color, 60));
        backdrop.setBackgroundColor(ThemeColorUtils.darkenColor(currentColor, 60));
        ThemeColorUtils.setTaskDescriptionColor(activity, color);
    }

    /**
     * Binds views, styles the header, loads the season list from Realm, picks the initial season
     * and starts image loading. Building the pager is delayed until the enter transition allows
     * it. It runs once on creation and again after a Trakt summary has been saved for a show that
     * was not stored yet.
     */
    private void initViews() {
        backdrop = (ImageView) findViewById(R.id.backdrop);
        posterImage = (PosterImageView) findViewById(R.id.iv_poster_profile);
        colorBarWrapper = findViewById(R.id.color_bar_info_wrapper);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        seasonInfoWrapper = findViewById(R.id.season_info_wrapper);
        ratingIcon = (ImageView) findViewById(R.id.iv_poster_rating);
        watchlistIcon = (ImageView) findViewById(R.id.iv_poster_watchlist);
        ImageView watchedlistIcon =
                (ImageView) findViewById(R.id.iv_poster_watchedlist);
        collectionIcon = (ImageView) findViewById(R.id.iv_poster_collection);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_rounded);

        posterImage.setBorderWidth(
                (int) activity.getResources().getDimension(R.dimen.poster_stroke_width));
        posterImage.setBorderColor(Color.WHITE);

        // Transition names are only set on API 21 and above, where shared element transitions
        // exist.
        if (UiUtils.isApiAtLeast(21)) {
            String posterTransitionName = activity.getString(R.string.transition_poster_season);
            posterImage.setTransitionName(posterTransitionName);
            String backdropTransitionName = activity.getString(R.string.transition_cover);
            backdrop.setTransitionName(backdropTransitionName);
        }

        collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
        // The expanded title is made transparent because the header shows its own title and
        // subtitle views. The collapsed title is handled by setupTitleScrollListener.
        collapsingToolbar.setExpandedTitleColor(
                ContextCompat.getColor(activity, R.color.transparent));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Starts with the theme's primary color. loadImages later replaces it with a color taken
        // from the backdrop bitmap.
        applyColorScheme(ThemeColorUtils.getPrimaryColor(activity));

        seasons = DatabaseManager.getInstance().getShowSeasons(
                realm,
                show,
                PreferenceUtils.getSeasonsSortOrder(activity));

        // The listener is attached before selectInitialSeason, so a jump to the requested page
        // also runs onPageSelected and refreshes the header.
        viewPager.addOnPageChangeListener(this);
        selectInitialSeason();
        // season is set from seasonIndex before loadImages, which needs it to look up the season's
        // images.
        season = getCurrentSeason();
        loadImages();
        if (PreferenceUtils.isAnimationsEnabled(activity)) {
            backdrop.setBackgroundColor(Color.BLACK);
            // The reveal is posted so that it runs after layout, when the backdrop has a measured
            // width and height; the circle starts from the bottom centre.
            backdrop.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.circularReveal(
                                    backdrop,
                                    Color.BLACK,
                                    backdrop.getWidth() / 2,
                                    backdrop.getHeight());
                        }
                    });
        }
        // With animations on, the pager is built only after the shared element transition ends, so
        // the pages do not load while the poster and backdrop are still moving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PreferenceUtils.isAnimationsEnabled(activity)) {
            // Fallback in case the shared element transition never starts
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The fallback does nothing if the activity is gone or the
                                    // transition has already started; in that case onTransitionEnd
                                    // builds the pager.
                                    if (activity == null || transitionStarted) {
                                        return;
                                    }
                                    setupViewPager();
                                }
                            },
                            400L);
            getWindow()
                    .getSharedElementEnterTransition()
                    .addListener(
                            new Transition.TransitionListener() {
                                @Override
                                public void onTransitionStart(Transition transition) {
                                    transitionStarted = true;
                                }

                                @Override
                                public void onTransitionEnd(Transition transition) {
                                    // The listener removes itself after building the pager, so a
                                    // later transition on this window does not build it again.
                                    setupViewPager();
                                    getWindow()
                                            .getSharedElementEnterTransition()
                                            .removeListener(this);
                                }

                                @Override
                                public void onTransitionResume(Transition transition) {}

                                @Override
                                public void onTransitionPause(Transition transition) {}

                                @Override
                                public void onTransitionCancel(Transition transition) {}
                            });
        } else {
            setupViewPager();
        }
    }

    /**
     * Creates the season pager. It uses the stored seasons when the show is in the library and
     * some exist, otherwise it rebuilds the list from TMDB. It then links the tabs and refreshes
     * the header for the selected season.
     */
    private void setupViewPager() {
        pagerAdapter = new SeasonPagerAdapter(getSupportFragmentManager(), activity, show);
        // A show outside the library, or one with no stored seasons, takes the TMDB branch. The
        // adapter is attached below before that request returns, and the callback fills it in
        // later.
        if (UiUtils.isInLibrary(show) && !seasons.isEmpty()) {
            pagerAdapter.setSeasons(seasons);
        } else {
            TmdbApi.getInstance()
                    .getShow(
                            String.valueOf(show.getIds().getTmdb()),
                            new TmdbApi.ApiResultCallback<TmdbShow>() {
                                @Override
                                public void onResult(Response response, boolean success, TmdbShow show) {
                                    if (success) {
                                        // The old list is cleared only on success; on failure the
                                        // adapter receives whatever the list already held.
                                        seasons.clear();
                                        Sort seasonSort = PreferenceUtils.getSeasonsSortOrder(activity);
                                        for (TmdbSeason tmdbSeason : show.getSeasons()) {
                                            // Season 0 holds specials, which are kept out of this
                                            // pass so that the sort reversal below only reorders
                                            // regular seasons.
                                            if (tmdbSeason.getSeasonNumber() != 0) {
                                                Season season = TraktSync.createSeason(SeasonsProfileActivity.this.show, tmdbSeason);
                                                // Each regular season is swapped for the
                                                // Realm-managed copy from DatabaseManager, while
                                                // specials below are added as the freshly created
                                                // objects.
                                                Season storedSeason = (Season) DatabaseManager.getInstance().getManagedItem(realm, season);
                                                seasons.add(storedSeason);
                                            }
                                        }
                                        // Only descending order is handled, by reversing the list,
                                        // so the result follows the TMDB order or its reverse.
                                        if (seasonSort == Sort.DESCENDING) {
                                            Collections.reverse(seasons);
                                        }
                                        // Specials are appended after the sorted regular seasons
                                        if (!PreferenceUtils.isHideSpecials()) {
                                            for (TmdbSeason tmdbSeason : show.getSeasons()) {
                                                if (tmdbSeason.getSeasonNumber() == 0) {
                                                    Season season = TraktSync.createSeason(SeasonsProfileActivity.this.show, tmdbSeason);
                                                    seasons.add(season);
                                                }
                                            }
                                        }
                                    }
                                    // Once the list has changed, the selected season and
                                    // everything derived from it must be recomputed, and the
                                    // requested season is selected again against the new order.
                                    pagerAdapter.setSeasons(seasons);
                                    season = getCurrentSeason();
                                    updateSeasonTitle();
                                    updateWatchStatusIcons();
                                    updateProgress();
                                    loadImages();
                                    selectInitialSeason();
                                }
                            }
                    );
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(
                ContextCompat.getColor(activity, R.color.white));
        setupTitleScrollListener();
        // The initial selection is applied again after the adapter is attached, because the
        // earlier call in initViews ran with no adapter on the pager.
        selectInitialSeason();
        updateSeasonTitle();
        updateWatchStatusIcons();
        updateProgress();

        Bundle bundle = new Bundle();
        bundle.putString("show_title", show.getTitle());
        analytics.logEvent("season_profile_activity", bundle);
        UiUtils.showBannerAd(findViewById(R.id.adView));
    }

    /**
     * Shows the rating badge only for a positive user rating, and the watchlist and collection
     * badges according to the season's flags. With no selected season the badges keep their
     * previous state.
     */
    private void updateWatchStatusIcons() {
        if (season != null) {
            if (ratingIcon != null) {
                if (season.getUserRating() > 0) {
                    ratingIcon.setVisibility(View.VISIBLE);
                    ratingIcon.setImageResource(UiUtils.getBadgeResId(season.getUserRating()));
                } else {
                    ratingIcon.setVisibility(View.GONE);
                }
            }
            if (watchlistIcon != null) {
                watchlistIcon.setVisibility(season.isInWatchlist() ? View.VISIBLE : View.GONE);
            }
            if (collectionIcon != null) {
                collectionIcon.setVisibility(season.isInCollection() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Loads the show backdrop and tints the header from it. It loads the season poster, falling
     * back to the show poster, and asks for a fetch once when the season has no stored images.
     * Both image views open the gallery when clicked.
     */
    private void loadImages() {
        final Images images = DatabaseManager.getInstance().getImages(realm, show);
        final Images seasonImages =
                DatabaseManager.getInstance().getImages(realm, season);
        if (activity != null && images != null) {
            ImageLoader.loadImageWithCallback(
                    activity,
                    images.getFanart().getMedium(),
                    0,
                    0,
                    backdrop,
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                // The palette is generated from the loaded backdrop bitmap, so the
                                // header color follows the artwork of this show.
                                new Palette.Builder(bitmap)
                                        .generate(
                                                new Palette.PaletteAsyncListener() {
                                                    @Override
                                                    public void onGenerated(Palette palette) {
                                                        if (palette == null || activity == null) {
                                                            return;
                                                        }
                                                        int primaryColor =
                                                                ThemeColorUtils.getPrimaryColor(activity);
                                                        int swatchColor =
                                                                palette.getDarkVibrantColor(primaryColor);
                                                        // Fall back to a second swatch when the first one is missing
                                                        if (swatchColor == primaryColor) {
                                                            swatchColor =
                                                                    palette.getMutedColor(primaryColor);
                                                        }
                                                        applyColorScheme(swatchColor);
                                                    }
                                                });
                            }
                        }
                    });
            backdrop.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The backdrop opens the gallery only when the show has a positive
                            // TMDB id, which is also passed as the gallery's id extra.
                            if (show.getIds().getTmdb() > 0 && images != null) {
                                ArrayList<GalleryItem> galleryItems = new ArrayList<>();
                                GalleryItem item = new GalleryItem();
                                item.setSmallUrl(images.getFanart().getThumb());
                                item.setMediumUrl(images.getFanart().getMedium());
                                item.setBigUrl(images.getFanart().getFull());
                                galleryItems.add(item);
                                Intent intent =
                                        IntentFactory.galleryIntent(
                                                activity, galleryItems, show.getTitle(), 0);
                                intent.putExtra("query", "backdrop");
                                intent.putExtra("id", String.valueOf(show.getIds().getTmdb()));
                                IntentFactory.startWithTransition(activity, intent, backdrop, 0);
                            }
                        }
                    });
        }
        // The fetch is asked for only once: after the callback sets imagesFetched, a later pass
        // skips straight to display even if season images are still missing.
        if (seasonImages == null && !imagesFetched) {
            ImageLoader.fetchImages(show, season, createImageLoadCallback());
        } else {
            // The poster prefers the season's own thumb and falls back to the show poster. If
            // neither exists the view keeps its current image.
            if (seasonImages != null && !TextUtils.isEmpty(seasonImages.getPoster().getThumb())) {
                ImageLoader.loadImageWithPlaceholder(
                        activity, seasonImages.getPoster().getThumb(), posterImage);
            } else if (images != null && !TextUtils.isEmpty(images.getPoster().getThumb())) {
                ImageLoader.loadImageWithPlaceholder(
                        activity, images.getPoster().getThumb(), posterImage);
            }
            posterImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The poster gallery uses season images only, so clicking a poster
                            // that fell back to the show image does nothing.
                            if (show.getIds().getTmdb() > 0 && seasonImages != null) {
                                ArrayList<GalleryItem> postersList = new ArrayList<>();
                                GalleryItem item = new GalleryItem();
                                item.setSmallUrl(seasonImages.getPoster().getThumb());
                                item.setMediumUrl(seasonImages.getPoster().getMedium());
                                item.setBigUrl(seasonImages.getPoster().getFull());
                                postersList.add(item);
                                Intent intent =
                                        IntentFactory.galleryIntent(
                                                activity, postersList, show.getTitle(), 0);
                                intent.putExtra("id", String.valueOf(show.getIds().getTmdb()));
                                IntentFactory.startWithTransition(activity, intent, posterImage, 0);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the watched percentage only for library shows with a selected season; otherwise the
     * bar is hidden.
     */
    private void updateProgress() {
        if (progressBar != null) {
            if (season != null && UiUtils.isInLibrary(show)) {
                progressBar.setVisibility(View.VISIBLE);
                // The percentage is truncated to an int, so 2 of 3 episodes (66.67) shows as 66.
                progressBar.setProgress((int) getCompletionPercent());
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets "Specials" for season 0 or the formatted season number, then the episode count. It
     * appends a year range that is always written low to high.
     */
    private void updateSeasonTitle() {
        if (season != null && activity != null) {
            if (season.getNumber() == 0) {
                titleView.setText(activity.getString(R.string.title_season_specials));
            } else {
                titleView.setText(
                        String.format(
                                activity.getString(R.string.title_season),
                                season.getNumber()));
            }
            subtitleView.setText(
                    activity.getString(
                            R.string.list_season_num_episodes, season.getEpisodeCount()));
            // A year of 0 counts as unknown, so each value is either a real year or 0.
            int from = season.getYear() != 0 ? season.getYear() : 0;
            int to = season.getEndYear() != 0 ? season.getEndYear() : 0;
            // For 2015 and 2017 the suffix is " (2015 - 2017)"; for 2017 and 2015 it is swapped to
            // the same text. When the end year is unknown or equal to the start, only " (2015)" is
            // added.
            if (from != 0 && to > from) {
                subtitleView.append(" (" + from + " - " + to + ")");
            } else if (from != 0 && to != 0 && to < from) {
                subtitleView.append(" (" + to + " - " + from + ")");
            } else if (from != 0) {
                subtitleView.append(" (" + from + ")");
            }
            // Selecting the title view lets a marquee-style TextView scroll a title that is too
            // long.
            titleView.setSelected(true);
        }
    }

    /**
     * Returns null for negative or out-of-range positions and for list items that are not Season
     * objects. Callers check season for null before using it.
     */
    public Season getSeasonAt(int position) {
        if (position >= 0 && position < seasons.size()) {
            if (seasons.get(position) instanceof Season) {
                return (Season) seasons.get(position);
            }
        }
        return null;
    }

    /**
     * Completed episodes over episode count, scaled to percent: 5 of 10 gives 50.0. It is 0 when
     * no season is selected.
     */
    public double getCompletionPercent() {
        return season != null ? season.getCompleted() / (double) season.getEpisodeCount() * 100 : 0;
    }

    public Show getShow2() {
        return show;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Keeps seasonIndex in step with the pager before season is recomputed from it, then
        // refreshes every header part that depends on the season.
        seasonIndex = position;
        season = getCurrentSeason();
        updateSeasonTitle();
        updateWatchStatusIcons();
        loadImages();
        updateProgress();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Reads the show_id extra and finishes at once when it is missing. The show comes from Realm
     * by id when stored; otherwise it is built from the id, and the name extra and the Trakt
     * summary are requested.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On API 21 and above the status bar is made transparent, so the collapsing toolbar's
        // status bar scrim controls its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.seasons_profile);
        String showId = "";
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("show_id")) {
            showId = intent.getStringExtra("show_id");
        }
        if (TextUtils.isEmpty(showId)) {
            finish();
            return;
        }
        show = realm.where(Show.class).equalTo("id", showId).findFirst();
        if (show == null) {
            show = new Show();
            try {
                // The id must parse as an integer Trakt id; a parse failure finishes the activity.
                show.getIds().setTrakt(Integer.valueOf(showId));
                if (intent != null && intent.hasExtra("name")) {
                    show.setTitle(intent.getStringExtra("name"));
                }
            } catch (Exception e) {
                finish();
                return;
            }
            // The primary key is derived from the ids just set, and a Trakt id of zero or below
            // finishes the activity before any request is made.
            show.updatePrimaryKey();
            if (show.getIds().getTrakt() <= 0) {
                finish();
                return;
            }
            TraktApi.getInstance()
                    .getShowSummary(
                            show,
                            new TraktApi.ApiResultCallback<Show>() {
                                @Override
                                public void onResult(Response response, boolean success, final Show result) {
                                    if (activity == null) {
                                        return;
                                    }
                                    if (success) {
                                        // The summary is saved and then read back by its primary
                                        // key, so that show refers to the stored Realm object
                                        // before the views are rebuilt.
                                        realm.executeTransaction(
                                                new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        DatabaseManager.getInstance()
                                                                .saveItem(realm, true, result, null);
                                                        show =
                                                                realm
                                                                        .where(Show.class)
                                                                        .equalTo("id", result.getPrimaryKey())
                                                                        .findFirst();
                                                    }
                                                });
                                        // initViews runs again here with the stored show; the call
                                        // after this block has already run once with the
                                        // placeholder.
                                        initViews();
                                    } else {
                                        String errorMessage = activity.getString(R.string.error);
                                        // The generic error message is replaced by the
                                        // no-connection message when the device is offline.
                                        if (!NetworkUtils.isOnline(activity)) {
                                            errorMessage =
                                                    activity.getString(R.string.error_internet);
                                        }
                                        UiUtils.showSnackbar(activity, errorMessage, null);
                                    }
                                }
                            });
        }
        initViews();
    }

    /**
     * Items are added by title only, with no ids, so onOptionsItemSelected tells them apart by
     * comparing titles with the same strings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activity == null) {
            return false;
        }
        MenuItem item = menu.add(activity.getString(R.string.icon_menu_view_type));
        item.setIcon(R.drawable.ic_view_list_white_24px);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(activity.getString(R.string.icon_menu_episodes_order));
        item.setIcon(R.drawable.ic_swap_vert_white_24px);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The Trakt and TMDB links are offered only when the matching id is positive, and sharing
        // only when a show is loaded.
        if (show != null) {
            if (show.getIds().getTrakt() > 0) {
                item = menu.add(activity.getString(R.string.icon_menu_view_trakt));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (show.getIds().getTmdb() > 0) {
                item = menu.add(activity.getString(R.string.icon_menu_view_tmdb));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            }
            item = menu.add(getString(R.string.settings_share_category));
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    /**
     * Any data source change refreshes the badges and progress for the selected season.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataSourceEvent event) {
        updateWatchStatusIcons();
        updateProgress();
    }

    /**
     * Apart from the home button, every item is matched by its title text against the strings used
     * in onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TextUtils.isEmpty(item.getTitle())) {
            item.setTitle("");
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (activity.getString(R.string.icon_menu_view_type).equals(item.getTitle())) {
            // Switching to the episode view mode posts a ClearEvent for subscribers elsewhere to
            // react to.
            PreferenceUtils.setViewMode(activity, Values.ITEM.EPISODE);
            EventBus.getDefault().post(new ClearEvent());
            return true;
        }
        if (activity.getString(R.string.icon_menu_episodes_order).equals(item.getTitle())) {
            // Toggles the stored episode order between ascending and descending, then reloads the
            // visible page's episodes.
            Sort order = PreferenceUtils.getEpisodesSortOrder(activity);
            PreferenceUtils.setEpisodesSortOrder(
                    activity, order == Sort.ASCENDING ? Sort.DESCENDING : Sort.ASCENDING);
            // instantiateItem returns the fragment already attached for the current page, so
            // loadEpisodes runs on the page the user is looking at.
            Fragment fragment =
                    (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof SeasonFragment) {
                ((SeasonFragment) fragment).loadEpisodes();
            }
            return true;
        }
        if (activity.getString(R.string.icon_menu_view_trakt).equals(item.getTitle())) {
            // The current season and accent color are passed along so the external page opens for
            // that season in the matching color.
            IntentFactory.openExternalSite(
                    activity, show, season, IntentFactory.ExternalSite.TRAKT, currentColor);
            return true;
        }
        if (activity.getString(R.string.icon_menu_view_tmdb).equals(item.getTitle())) {
            IntentFactory.openExternalSite(
                    activity, show, season, IntentFactory.ExternalSite.TMDB, currentColor);
            return true;
        }
        if (item.getTitle().equals(getString(R.string.settings_share_category))) {
            showShareDialog();
        }
        // Any unmatched item is still reported as handled.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        // Progress events for other shows are ignored; only events for this show's primary
        // key refresh the bar.
        if (show != null && show.getPrimaryKey().equals(event.season.name)) {
            updateProgress();
        }
    }
}
