/*
 * Shows the profile screen for one TV show. onCreate resolves the show from the intent's ids by
 * first querying the local Realm store. If the show is missing there or is not in the library, it
 * builds a stub Show and asks the Trakt API for it; onShowFetched then stores the result, re-reads
 * it and calls refreshContent to redraw the header. bindViews wires the views, applies a theme
 * color and loads images, and setupContent attaches the pager, tabs, app bar listener and
 * interstitial ad, either at once or after the shared-element enter transition. The `show`,
 * `images` and `scrimColor` fields are shared by the header updaters, the palette callback and
 * getShow/getScrimColor. EventBus events and menu actions reuse the same updateFab,
 * updateStatusIcons and updateProgress helpers, so the header follows sync changes.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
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
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.R.color;
import com.dordabex.seriesmate.R.dimen;
import com.dordabex.seriesmate.R.drawable;
import com.dordabex.seriesmate.R.id;
import com.dordabex.seriesmate.R.layout;
import com.dordabex.seriesmate.R.string;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.components.PosterImageView;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.fragment.BaseProfileFragment;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.sync.callback.ValueListener;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.NetworkUtils;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Listens to pager page changes only so that the options menu can be rebuilt for the newly
 * selected tab.
 */
public class ShowProfileActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener {

    /**
     * Set the first time the app bar collapses past three quarters, so that the banner reveal
     * animation runs once; later collapses only toggle its visibility.
     */
    private boolean          adWasAnimated    = false;
    private Toolbar          toolbar;
    private ViewPager        viewPager;
    private ShowProfilePagerAdapter pagerAdapter;
    private View             colorBarInfoWrapper;
    private TabLayout        tabLayout;
    private AppBarLayout     appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private FloatingActionButton    fab;
    private ImageView               backdrop;
    private PosterImageView         posterView;
    private TextView                titleView;
    private TextView                subtitleView;
    private View                    showInfoWrapper;
    private ImageView               ratingIcon;
    private ImageView               watchlistIcon;
    private ImageView               collectionIcon;
    private ProgressBar             progressBar;
    /**
     * Cached image set, null until it comes from the database or from the network callback;
     * loadImages consults this field before querying either source.
     */
    private Images                  images;
    /**
     * Last color actually applied by applyThemeColor, after the AMOLED override, and reused when
     * opening external sites.
     */
    private int                     scrimColor;
    /**
     * Set by the network image callback so that a null result does not make loadImages start
     * another fetch, which would loop through the callback again.
     */
    private boolean                 imagesFetched;
    /**
     * Set when the shared-element enter transition starts, which tells the 400 ms fallback in
     * bindViews to leave setupContent to onTransitionEnd.
     */
    private boolean                 transitionStarted = false;
    /**
     * Bound only when cards are enabled and native ads are off; otherwise it stays null and the
     * app bar listener's null checks skip it.
     */
    private View                    adView;
    private InterstitialAd          interstitialAd;

    /**
     * Either a Realm query result or an unmanaged stub built in onCreate; onShowFetched replaces
     * it with the stored copy.
     */
    private Show show;

    private void addAppBarListener() {

        // verticalOffset is zero when fully expanded and grows negative while collapsing, so its
        // absolute value is compared against the total scroll range.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int offset = Math.abs(verticalOffset);

                // The collapsed title is set only at full collapse; the expanded title is made
                // transparent in setupContent, so the name appears only in the pinned toolbar.
                if (offset >= appBarLayout.getTotalScrollRange()) { // collapsed app bar

                    if (show != null && show.isValid()) {
                        collapsingToolbar.setTitle(show.getTitle());
                    }
                } else {
                    // Clearing only a non-empty title avoids resetting it on every offset callback
                    // while the bar is partly expanded.
                    if (!TextUtils.isEmpty(collapsingToolbar.getTitle())) {
                        collapsingToolbar.setTitle("");
                    }
                }

                // Integer threshold at three quarters of the range, e.g. a 400 px range gives 300,
                // so an offset of 301 hides the fab and show info and reveals the banner.
                if (offset > (appBarLayout.getTotalScrollRange() * 3 / 4)) {
                    fab.hide();
                    showInfoWrapper.setVisibility(View.GONE);

                    // The first crossing animates the banner in via UiUtils.showBannerAd; every
                    // later crossing just makes the existing view visible again.
                    if (!adWasAnimated) {
                        adWasAnimated = true;
                        UiUtils.showBannerAd(adView);
                    } else {
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Below the threshold, updateFab decides visibility instead of forcing the fab
                    // on, so a show already in the library keeps it hidden.
                    updateFab();
                    showInfoWrapper.setVisibility(View.VISIBLE);

                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds an editable share message prefilled with the title and optional Trakt and IMDb links.
     * The checkboxes add or remove those links in place, and confirming launches a text chooser
     * and stores the checkbox states as the new link preferences.
     */
    private void showShareDialog() {
        if (activity == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        final EditText inputEditText = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        final CheckBox traktCheckBox = (CheckBox) dialogView.findViewById(R.id.include_trakt);
        final CheckBox imdbCheckBox = (CheckBox) dialogView.findViewById(R.id.include_imdb);

        traktCheckBox.setVisibility(View.VISIBLE);
        imdbCheckBox.setVisibility(View.VISIBLE);
        traktCheckBox.setChecked(PreferenceUtils.isShareTraktLink(activity));
        imdbCheckBox.setChecked(PreferenceUtils.isShareImdbLink(activity));

        // Any exception while appending the title is swallowed, leaving only the links (if
        // enabled) in the field.
        try {
            inputEditText.append(show.getTitle());
        } catch (Exception ignored) {
            // nothing to do
        }

        // imdb and trakt links
        final String imdb = "http://www.imdb.com/title/" + show.getIds().getImdb();
        // Uses the Trakt slug when present and falls back to the IMDb id in the same URL shape;
        // the stored link string carries its own leading space.
        final String slug;
        if (!TextUtils.isEmpty(show.getIds().getSlug())) {
            slug = " https://trakt.tv/shows/" + show.getIds().getSlug();
        } else {
            slug = " https://trakt.tv/shows/" + show.getIds().getImdb();
        }
        // The initial text follows the stored preferences, which are also the initial checkbox
        // states, so the first toggle finds exactly the text it expects to strip.
        if (PreferenceUtils.isShareTraktLink(activity)) {
            inputEditText.append(" " + slug);
        }
        if (PreferenceUtils.isShareImdbLink(activity)) {
            inputEditText.append(" " + imdb);
        }
        // Places the cursor after the prefilled text so typing appends rather than inserts.
        inputEditText.setSelection(inputEditText.getText().length());

        // Captured as a final local so the send thread can use it without reading the field later.
        final String showTitle = show.getTitle();
        builder.setView(dialogView)
                .setPositiveButton(activity.getString(string.settings_share_category),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed text is read before the field is cleared, so the
                                // clear does not affect what gets sent.
                                final String text = inputEditText.getText().toString().trim();
                                inputEditText.setText("");
                                try {
                                    // Texts of 1000 characters or more are not sent and only raise
                                    // a toast; the checkbox preferences below are saved in either
                                    // case.
                                    if (text.length() < 1000) {
                                        // The chooser is launched from a separate thread, and any
                                        // exception there is ignored without user feedback.
                                        Thread sendThread = new Thread() {
                                            public void run() {
                                                try {
                                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                    sendIntent.setType("text/plain");
                                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, showTitle);
                                                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                                    startActivity(Intent.createChooser(sendIntent,
                                                            activity.getString(string.settings_share_category)));
                                                } catch (Exception ignored) {
                                                    // nothing to do
                                                }
                                            }
                                        };
                                        sendThread.start();
                                    } else {
                                        Toast.makeText(getApplicationContext(), string.tooLong, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Preferences change only when the positive button is pressed;
                                // dismissing the dialog keeps the previous link choices.
                                PreferenceUtils.setShareImdbLink(activity, imdbCheckBox.isChecked());
                                PreferenceUtils.setShareTraktLink(activity, traktCheckBox.isChecked());

                            }
                        });

        traktCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Strips every occurrence of " " + slug and re-appends it once if checked, so
                // repeated toggling never duplicates the link; a link the user has edited no
                // longer matches and stays in the text.
                String currentText = inputEditText.getText().toString().replace(" " + slug, "");
                if (isChecked) {
                    currentText = currentText + " " + slug;
                }
                inputEditText.setText(currentText);
                inputEditText.setSelection(inputEditText.getText().length());
            }
        });

        imdbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same strip-and-append scheme as the Trakt box, applied to the IMDb link.
                String currentText = inputEditText.getText().toString().replace(" " + imdb, "");
                if (isChecked) {
                    currentText = currentText + " " + imdb;
                }
                inputEditText.setText(currentText);
                inputEditText.setSelection(inputEditText.getText().length());
            }
        });

        builder.create().show();
    }

    /**
     * The result flag is ignored: whatever image set arrives, even null, is cached, marked as
     * fetched and handed back to loadImages, which then draws it or stops.
     */
    private ImageLoader.ImagesCallback createImagesCallback() {
        return new ImageLoader.ImagesCallback() {
            @Override
            public void onImagesLoaded(boolean result, Images images) {
                imagesFetched = true;
                ShowProfileActivity.this.images = images;
                loadImages();
            }
        };
    }

    /**
     * Only a "returning series" with an airing time and a network gets a detailed line; every
     * other status, and any failure while building that line, falls back to UiUtils.getStatusText.
     */
    private String buildStatusText() {
        String status = "";

        if (!TextUtils.isEmpty(show.getStatus())) {
            switch (show.getStatus()) {
                case "returning series":
                    // continuing and everything set
                    try {
                        if (show.getAirs() != null
                                && !TextUtils.isEmpty(show.getAirs().getTime())
                                && !TextUtils.isEmpty(show.getNetwork())) {

                            // A stored language like "pt_BR" becomes Locale("pt", "br") and "de"
                            // becomes Locale("de"); with no stored language the system locale
                            // string is used only for the English check below while `locale` stays
                            // the default.
                            String lang = PreferenceUtils.getLanguage(this);
                            Locale locale = Locale.getDefault();
                            if (TextUtils.isEmpty(lang)) {
                                lang = UiUtils.getSystemLocale();
                            } else {
                                try {
                                    String[] parts = lang.split("_");
                                    if (parts.length == 2) {
                                        locale = new Locale(parts[0].toLowerCase(), parts[1].toLowerCase());
                                    } else {
                                        locale = new Locale(lang.toLowerCase());
                                    }
                                } catch (Exception ignored) {
                                    // nothing to do
                                }
                            }

                            // The day name is rendered in the chosen locale, and English gets a
                            // plural form, e.g. "Monday" becomes "Mondays", before the day,
                            // formatted time and network are put into show_airs_info.
                            DateTime dateTime = DateTimeUtils.getNextAirDate(show);
                            String dayOfWeek = dateTime.dayOfWeek().getAsText(locale);
                            if (!TextUtils.isEmpty(lang) && lang.toLowerCase().startsWith("en")) {
                                dayOfWeek += "s";
                            }

                            status = activity.getString(string.show_airs_info,
                                    dayOfWeek, DateTimeUtils.formatTime(dateTime), show.getNetwork());
                        }
                    } catch (Exception ignored) {
                        // nothing to do
                    }
                    // An exception here, such as a missing next air date, leaves `status` empty so
                    // the fallback text is used.
                    break;
            }
        }

        return !TextUtils.isEmpty(status) ? status : UiUtils.getStatusText(activity, show.getStatus());
    }

    /**
     * On success, saves the fetched show and re-queries it by primary key inside one Realm
     * transaction, so `show` becomes the stored object rather than the detached network instance.
     * On failure, it shows a snackbar with the connectivity error when no network is available and
     * the generic error otherwise.
     */
    private void onShowFetched(boolean success, final Show fetchedShow) {
        if (activity == null) {
            return;
        }
        if (success) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    DatabaseManager.getInstance().saveItem(realm, true, fetchedShow, null);
                    RealmQuery<Show> results = realm.where(Show.class);
                    results.equalTo("id", fetchedShow.getPrimaryKey());
                    show = results.findFirst();
                }
            });

            // Runs after the transaction commits so the header reads the stored show.
            refreshContent();
        } else {
            String errorMessage = activity.getString(string.error);
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                errorMessage = activity.getString(string.error_internet);
            }
            UiUtils.showSnackbar(activity, errorMessage, null);
        }
    }

    /**
     * Redraws the header from `show`. The pager adapter is null until setupContent has run, so a
     * fetch that finishes earlier updates only the header.
     */
    private void refreshContent() {
        if (activity == null) {
            return;
        }

        updateTitles();
        updateStatusIcons();
        updateProgress();
        updateFab();

        if (pagerAdapter != null) {
            // Invalidate fragment content so new data is displayed
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called first from bindViews with the default theme color and again from the palette callback
     * with a color taken from the backdrop. Status bar and backdrop background use the color
     * darkened by 60 via ThemeColorUtils.
     */
    private void applyThemeColor(int primaryColor) {
        // if amoled theme is on, use black everywhere
        if (PreferenceUtils.isAmoledTheme(activity)) {
            primaryColor = Color.BLACK;
        }

        scrimColor = primaryColor;
        tabLayout.setBackgroundColor(primaryColor);
        colorBarInfoWrapper.setBackgroundColor(primaryColor);
        collapsingToolbar.setContentScrimColor(primaryColor);
        collapsingToolbar.setStatusBarScrimColor(ThemeColorUtils.darkenColor(primaryColor, 60));
        backdrop.setBackgroundColor(ThemeColorUtils.darkenColor(scrimColor, 60));

        // instantiateItem returns the fragment at the current page, and a BaseProfileFragment
        // receives the new color through setPosition.
        if (pagerAdapter != null) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof BaseProfileFragment) {
                ((BaseProfileFragment) fragment).setPosition(primaryColor);
            }
        }

        ThemeColorUtils.setTaskDescriptionColor(activity, primaryColor);
    }

    /**
     * Must run after setContentView and after `show` is set in onCreate, because the theme, image
     * and setup steps below read both.
     */
    private void bindViews() {
        backdrop = (ImageView) findViewById(R.id.backdrop);
        posterView = (PosterImageView) findViewById(R.id.iv_poster_profile);
        colorBarInfoWrapper = findViewById(R.id.color_bar_info_wrapper);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(id.toolbar);
        titleView = (TextView) findViewById(id.title);
        subtitleView = (TextView) findViewById(id.subtitle);
        showInfoWrapper = findViewById(id.show_info_wrapper);
        ratingIcon = (ImageView) findViewById(R.id.iv_poster_rating);
        watchlistIcon = (ImageView) findViewById(R.id.iv_poster_watchlist);
        ImageView watchedListIcon = (ImageView) findViewById(R.id.iv_poster_watchedlist);
        collectionIcon = (ImageView) findViewById(R.id.iv_poster_collection);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_rounded);
        fab = (FloatingActionButton) findViewById(id.fabFollow);
        // The ad view is looked up only in this mode; in other modes adView stays null.
        if (SeriesMateApp.isCardsEnabled() && !PreferenceUtils.isUseNativeAds(activity)) {
            adView = findViewById(id.adView);
        }

        posterView.setBorderWidth((int) activity.getResources().getDimension(dimen.poster_stroke_width));
        posterView.setBorderColor(Color.WHITE);

        applyThemeColor(ThemeColorUtils.getPrimaryColor(activity));
        loadImages();

        // The fab starts scaled to zero and hidden, so it stays invisible until updateFab decides
        // to show it.
        fab.setScaleX(0);
        fab.setScaleY(0);
        fab.hide();
        fab.setImageResource(drawable.ic_plus);

        // if animations are enabled use reveal effect on backdrop
        if (PreferenceUtils.isAnimationsEnabled(activity)) {
            backdrop.setBackgroundColor(Color.BLACK);
            backdrop.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.circularReveal(backdrop, Color.BLACK,
                            backdrop.getWidth() / 2, backdrop.getHeight());
                }
            });
        }

        // wait until material intro animation is done to load content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PreferenceUtils.isAnimationsEnabled(activity)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !transitionStarted) {
                        setupContent();
                    }
                }
            }, 400);
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    transitionStarted = true;
                    Logger.log(tag, "onTransitionStart");
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    Logger.log(tag, "onTransitionEnd");
                    if (pagerAdapter == null) {
                        setupContent();
                    }
                    // The listener removes itself so later shared-element transitions on this
                    // window do not call setupContent again.
                    getWindow().getSharedElementEnterTransition().removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    Logger.log(tag, "onTransitionCancel");
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    Logger.log(tag, "onTransitionPause");
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    Logger.log(tag, "onTransitionResume");
                }
            });
        } else {
            // Without animations, or below Lollipop, the content is set up immediately.
            setupContent();
        }
    }

    /**
     * Returns early if the activity is gone or bindViews has not bound the toolbar yet.
     */
    private void setupContent() {
        if (activity == null || collapsingToolbar == null) {
            return;
        }

        // A click plays the plus-to-check animation at once and then toggles the watchlist through
        // TraktSync. A false result plays the reverse animation, and a true result lets updateFab
        // decide whether the button stays visible.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Below API 21 the drawable is not swapped, and it is animated only if it already
                // is an AnimatedVectorDrawableCompat.
                if (Build.VERSION.SDK_INT >= 21) {
                    fab.setImageResource(drawable.avd_plus_to_check);
                }

                Drawable drawable2 = fab.getDrawable();
                if (Build.VERSION.SDK_INT >= 21 && drawable2 instanceof AnimatedVectorDrawable) {
                    ((AnimatedVectorDrawable) drawable2).start();
                } else if (drawable2 instanceof AnimatedVectorDrawableCompat) {
                    ((AnimatedVectorDrawableCompat) drawable2).start();
                }

                TraktSync.toggleShowWatchlist(activity, realm, show, new ValueListener() {
                    @Override
                    public void onValueChanged(boolean value) {
                        if (!value) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                fab.setImageResource(drawable.avd_check_to_plus);
                            }

                            Drawable drawable3 = fab.getDrawable();
                            if (Build.VERSION.SDK_INT >= 21 && drawable3 instanceof AnimatedVectorDrawable) {
                                ((AnimatedVectorDrawable) drawable3).start();
                            } else if (drawable3 instanceof AnimatedVectorDrawableCompat) {
                                ((AnimatedVectorDrawableCompat) drawable3).start();
                            }
                        } else {
                            updateFab();
                        }
                    }
                });
            }
        });

        // A transparent expanded title lets the app bar listener control when the name is
        // readable.
        collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(activity, color.transparent));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Creating the adapter here also marks setup as done, which is what onTransitionEnd checks
        // before calling setupContent.
        pagerAdapter = new ShowProfilePagerAdapter(getSupportFragmentManager(), activity);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, color.white));

        // The offset listener is attached only after setup, so fab and banner toggling begin once
        // content exists.
        addAppBarListener();

        updateTitles();
        updateStatusIcons();
        updateFab();
        updateProgress();

        Bundle bundle = new Bundle();
        bundle.putString("show_title", show.getTitle());
        analytics.logEvent("show_profile_activity", bundle);

        // Prepare an interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(activity.getString(string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
    }

    /**
     * Shows a badge for a user rating above zero and the watchlist and collection markers from the
     * show's flags; each view is null-checked individually.
     */
    private void updateStatusIcons() {
        if (show != null) {
            if (ratingIcon != null) {
                if (show.getUserRating() > 0) {
                    ratingIcon.setVisibility(View.VISIBLE);
                    ratingIcon.setImageResource(UiUtils.getBadgeResId(show.getUserRating()));
                } else {
                    ratingIcon.setVisibility(View.GONE);
                }
            }
            if (watchlistIcon != null) {
                watchlistIcon.setVisibility(show.isInWatchlist() ? View.VISIBLE : View.GONE);
            }
            if (collectionIcon != null) {
                collectionIcon.setVisibility(show.isInCollection() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The fab appears only for a valid show that has a year or a title and is not in the library.
     * For example, a stub built from ids without a "name" extra has year 0 and an empty title, so
     * it stays hidden until the fetch fills it.
     */
    private void updateFab() {
        if (show != null && show.isValid()) {
            if ((show.getYear() != 0 || !TextUtils.isEmpty(show.getTitle())) &&
                    !UiUtils.isInLibrary(show)) {
                fab.show();
            } else {
                fab.hide();
            }
        } else {
            fab.hide();
        }
    }

    /**
     * Uses cached images first, then the database. If both are empty and no network fetch has
     * completed yet, it starts one whose callback calls this method again.
     */
    private void loadImages() {
        if (images == null) {
            images = DatabaseManager.getInstance().getImages(realm, show);
        }

        if (images != null) {

            // The poster uses the thumbnail size and the backdrop the medium fanart, whose bitmap
            // also feeds the palette.
            ImageLoader.loadImageWithPlaceholder(activity, images.getPoster().getThumb(), posterView);
            ImageLoader.loadImageWithCallback(activity, images.getFanart().getMedium(), 0, 0,
                    backdrop, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                new Palette.Builder(bitmap).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        // The activity check keeps a palette that finishes after
                                        // the screen is gone from touching its views.
                                        if (palette != null && activity != null) {
                                            // get default theme color
                                            int defaultColor = ThemeColorUtils.getPrimaryColor(activity);
                                            // Prefers the dark vibrant swatch. Getting back
                                            // exactly the default means that swatch was missing,
                                            // so the muted swatch is tried with the same default.
                                            int themeColor = palette.getDarkVibrantColor(defaultColor);
                                            if (themeColor == defaultColor) {
                                                themeColor = palette.getMutedColor(defaultColor);
                                            }
                                            applyThemeColor(themeColor);
                                        }
                                    }
                                });
                            }
                        }
                    });

            // The gallery opens only for shows with a TMDB id, with a single item holding three
            // fanart sizes plus "query" and "id" extras.
            backdrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (show.getIds().getTmdb() > 0) {
                        ArrayList<GalleryItem> items = new ArrayList<>();
                        GalleryItem item = new GalleryItem();
                        item.setSmallUrl(images.getFanart().getThumb());
                        item.setMediumUrl(images.getFanart().getMedium());
                        item.setBigUrl(images.getFanart().getFull());
                        items.add(item);
                        Intent intent = IntentFactory.galleryIntent(activity, items, show.getTitle(), 0);
                        intent.putExtra("query", "backdrop");
                        intent.putExtra("id", String.valueOf(show.getIds().getTmdb()));
                        IntentFactory.startWithTransition(activity, intent, backdrop, 0);
                    }
                }
            });
            // Same as the backdrop handler, but passes poster URLs and the "poster" query.
            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (show.getIds().getTmdb() > 0) {
                        ArrayList<GalleryItem> items = new ArrayList<>();
                        GalleryItem item = new GalleryItem();
                        item.setSmallUrl(images.getPoster().getThumb());
                        item.setMediumUrl(images.getPoster().getMedium());
                        item.setBigUrl(images.getPoster().getFull());
                        items.add(item);
                        Intent intent = IntentFactory.galleryIntent(activity, items, show.getTitle(), 0);
                        intent.putExtra("query", "poster");
                        intent.putExtra("id", String.valueOf(show.getIds().getTmdb()));
                        IntentFactory.startWithTransition(activity, intent, posterView, 0);
                    }
                }
            });
        } else if (!imagesFetched) {
            ImageLoader.fetchShowImages(show, createImagesCallback());
        }
    }

    /**
     * Shown only for shows in the library; the watched percentage is truncated, so 66.7 becomes
     * 66.
     */
    private void updateProgress() {
        if (progressBar != null) {
            if (show != null && UiUtils.isInLibrary(show)) {
                progressBar.setVisibility(View.VISIBLE);

                progressBar.setProgress((int) show.getPercentageWatched());
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips silently when no show is set or the activity is gone; the subtitle comes from
     * buildStatusText.
     */
    private void updateTitles() {
        if (show == null || activity == null) {
            return;
        }

        titleView.setText(show.getTitle());
        titleView.setSelected(true);

        subtitleView.setText(buildStatusText());
    }

    /**
     * Returns the current show, which can change from a stub to the stored object once
     * onShowFetched completes.
     */
    public Show getShow() {
        return show;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    /**
     * Needs setupContent to have created the interstitial first; before that `interstitialAd` is
     * null.
     */
    public void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Rebuilds the menu because the view-type and season-order items exist only on page 1.
     */
    @Override
    public void onPageSelected(int position) {
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * If the current fragment reports isReady, the back press is consumed and nothing else
     * happens. Otherwise a launch from a shortcut on API 25+ opens MainActivity and finishes this
     * screen instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        boolean disableDefaultAction = false;

        // relay back press to fragments
        if (viewPager != null && pagerAdapter != null) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof BaseProfileFragment) {
                disableDefaultAction = ((BaseProfileFragment) fragment).isReady();
            }
        }

        if (!disableDefaultAction) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 25 && getIntent() != null && getIntent().hasExtra("from_shortcut")) {
                Intent upIntent = new Intent(this, MainActivity.class);
                startActivity(upIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the show ids from the intent, finishes when none are given, resolves the show locally
     * or starts a remote fetch, and then calls bindViews whether or not the fetch has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * set to transparent status bar for android 5+
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent flag and makes the status bar transparent so the collapsing
            // header can draw behind it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(layout.show_profile);

        // get show ids from the intent
        String showSlug = "";
        String showTmdbId = "";
        String showTvdbId = "";
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("show_id")) {
                showSlug = intent.getStringExtra("show_id");
            }
            if (intent.hasExtra("show_id_tmdb")) {
                showTmdbId = intent.getStringExtra("show_id_tmdb");
            }
            if (intent.hasExtra("show_id_tvdb")) {
                showTvdbId = intent.getStringExtra("show_id_tvdb");
            }
            // A widget launch switches the app to the tablet layout with cards disabled, which
            // also means bindViews will not bind the banner view.
            if (intent.hasExtra("from_widget") && intent.getBooleanExtra("from_widget", false)) {
                SeriesMateApp.setCardsEnabled(false);
                SeriesMateApp.setTabletLayout(true);
            }
        }

        // no data given
        if (TextUtils.isEmpty(showSlug)
                && TextUtils.isEmpty(showTmdbId)
                && TextUtils.isEmpty(showTvdbId)) {
            finish();
            return;
        }

        // get show from database
        if (!TextUtils.isEmpty(showSlug)) {
            RealmQuery<Show> results = realm.where(Show.class);
            results.equalTo("id", showSlug);

            show = results.findFirst();
        } else if (!TextUtils.isEmpty(showTmdbId)) {
            RealmQuery<Show> results = realm.where(Show.class);
            results.equalTo("ids.tmdb", Long.valueOf(showTmdbId));

            show = results.findFirst();
        } else if (!TextUtils.isEmpty(showTvdbId)) {
            RealmQuery<Show> results = realm.where(Show.class);
            results.equalTo("ids.tvdb", Long.valueOf(showTvdbId));

            show = results.findFirst();
        }

        // A show not found, or not in the library, is replaced by a stub built from the intent
        // ids. Any parse failure finishes the activity, and updatePrimaryKey runs only after all
        // ids are set.
        if (show == null || !UiUtils.isInLibrary(show)) {
            // build show item to load (not in database here)
            show = new Show();
            try {
                if (!TextUtils.isEmpty(showSlug)) {
                    show.getIds().setTrakt(Integer.valueOf(showSlug));
                }
                if (!TextUtils.isEmpty(showTmdbId)) {
                    show.getIds().setTmdb(Integer.valueOf(showTmdbId));
                }
                if (!TextUtils.isEmpty(showTvdbId)) {
                    show.getIds().setTvdb(Integer.valueOf(showTvdbId));
                }

                if (intent != null && intent.hasExtra("name")) {
                    show.setTitle(intent.getStringExtra("name"));
                }
            } catch (Exception e) {
                // number format error
                finish();
                return;
            }
            show.updatePrimaryKey();

            // load show data from trakt
            if (show.getIds().getTrakt() > 0) {
                TraktApi.getInstance().getShowSummary(show,
                        new TraktApi.ApiResultCallback<Show>() {
                            @Override
                            public void onResult(Response response, boolean success,
                                                 final Show show) {
                                onShowFetched(success, show);
                            }
                        });
            } else if (show.getIds().getTmdb() > 0) {
                TraktApi.getInstance().tmdbIdLookup(Values.ITEM.SHOW, show.getIds().getTmdb(), true,
                        new TraktApi.ApiResultCallback<TraktItem>() {
                            @Override
                            public void onResult(Response response, boolean success, TraktItem traktItem) {
                                if (traktItem instanceof Show) {
                                    onShowFetched(success, (Show) traktItem);
                                } else {
                                    TraktApi.getInstance().getShowSummary(show,
                                            new TraktApi.ApiResultCallback<Show>() {
                                                @Override
                                                public void onResult(Response response, boolean success,
                                                                     Show show) {
                                                    onShowFetched(success, show);
                                                }
                                            });
                                }
                            }
                        });
            }
        }

        // Views are bound with the current show, which may still be a stub while a fetch is
        // pending.
        bindViews();
    }

    /**
     * Items are added without ids, so onOptionsItemSelected must match them by title. The external
     * site items appear only when the matching id is set, and the update item only for shows in
     * the library.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activity == null) {
            return false;
        }

        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_type))
                            .setIcon(R.drawable.ic_view_list_white_24px),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_seasons_order))
                            .setIcon(R.drawable.ic_swap_vert_white_24px),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (show != null) {
            if (show.getIds().getTrakt() > 0) {
                MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_trakt)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (!TextUtils.isEmpty(show.getIds().getImdb())) {
                MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_imdb)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (show.getIds().getTmdb() > 0) {
                MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_tmdb)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (show.getIds().getTvdb() > 0) {
                MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_tvdb)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
            MenuItemCompat.setShowAsAction(menu.add(getString(string.settings_share_category)),
                    MenuItem.SHOW_AS_ACTION_NEVER);
            if (UiUtils.isInLibrary(show)) {
                MenuItemCompat.setShowAsAction(menu.add(activity.getString(string.icon_menu_view_update)),
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A data source change may affect library state, so the fab, badges and progress bar are all
     * recomputed on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataSourceEvent event) {
        updateFab();
        updateStatusIcons();
        updateProgress();
    }

    /**
     * A null or empty title is reset to an empty string so the final getTitle().equals call has a
     * non-null receiver.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TextUtils.isEmpty(item.getTitle())) {
            item.setTitle("");
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (activity.getString(string.icon_menu_seasons_order).equals(item.getTitle())) {
            // Flips the stored season order and makes the Seasons fragment reload, if it is the
            // current page.
            Sort sortOrder = PreferenceUtils.getSeasonsSortOrder(activity);
            PreferenceUtils.setSeasonsSortOrder(activity,
                    sortOrder == Sort.ASCENDING ?
                            Sort.DESCENDING :
                            Sort.ASCENDING);

            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment != null && fragment instanceof SeasonsFragment) {
                ((SeasonsFragment) fragment).loadSeasons();
            }
            return true;
        } else if (activity.getString(string.icon_menu_view_type).equals(item.getTitle())) {
            // Switches the stored view mode to the season type and posts a ClearEvent for
            // subscribers to react.
            PreferenceUtils.setViewMode(activity, Values.ITEM.SEASON);
            EventBus.getDefault().post(new ClearEvent());
            return true;
        } else if (activity.getString(string.icon_menu_view_trakt).equals(item.getTitle())) {
            IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.TRAKT,
                    scrimColor);
            return true;
        } else if (activity.getString(string.icon_menu_view_imdb).equals(item.getTitle())) {
            IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.IMDB,
                    scrimColor);
            return true;
        } else if (activity.getString(string.icon_menu_view_tvdb).equals(item.getTitle())) {
            IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.TVDB,
                    scrimColor);
            return true;
        } else if (activity.getString(string.icon_menu_view_tmdb).equals(item.getTitle())) {
            IntentFactory.openItemExternalSite(activity, show, IntentFactory.ExternalSite.TMDB,
                    scrimColor);
            return true;
        } else if (activity.getString(string.icon_menu_view_update).equals(item.getTitle())) {
            // The toast appears before the requests start; the watched and collected progress and
            // the seasons are each synced through TraktUpdaterManager.
            Toast.makeText(activity, activity.getString(string.sync_in_progress), Toast.LENGTH_SHORT)
                    .show();

            TraktUpdaterManager.getInstance().syncShowProgress(show, Values.PROGRESS.WATCHED);
            TraktUpdaterManager.getInstance().syncShowProgress(show, Values.PROGRESS.COLLECTED);
            TraktUpdaterManager.getInstance().syncShowSeasons(show);
            return true;
        } else if(item.getTitle().equals(getString(string.settings_share_category))){
            showShareDialog();
        }

        // Every item, including one that matched nothing, is reported as handled.
        return true;
    }

    /**
     * The flag is cleared before showing, so each flag setting leads to at most one interstitial,
     * and only one that has already loaded.
     */
    @Override
    protected void onResume() {
        // Check if should display ad and display
        if (PreferenceUtils.isShowBigAdd(this) && interstitialAd != null && interstitialAd.isLoaded()) {
            PreferenceUtils.setShowBigAdd(this, false);
            interstitialAd.show();
        }
        super.onResume();
    }

    /**
     * Only events whose season name equals this show's primary key refresh the fab and progress
     * bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        if (show != null && show.getPrimaryKey().equals(event.season.name)) {
            updateFab();
            updateProgress();
        }
    }

    /**
     * Only a COMPLETE sync status refreshes the header; other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemEvent event) {
        if (event.item == TraktUpdaterManager.SyncStatus.COMPLETE) {
            updateFab();
            updateStatusIcons();
            updateProgress();
        }
    }

}
