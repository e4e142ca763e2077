/*
 * Hosts a person's profile, with a collapsing header holding the avatar, name, age and birthplace
 * above tabs fed by PeoplePagerAdapter. The launching intent supplies only the id, name and image
 * path, so the header starts sparse. The subscribers to BioFragment's PersonEvent and
 * PicturesEvent replace the person, rebind the header and keep the picture list for the gallery
 * that opens from the avatar. As the app bar collapses, an offset listener hides the info block
 * and fades a scrim in behind the tabs. A menu entry launches a web search for the person's name.
 */
package com.dordabex.seriesmate.people;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.apihelper.api.tmdb.entities.ProfilePicture;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.event.PersonEvent;
import com.dordabex.seriesmate.event.PicturesEvent;
import com.dordabex.seriesmate.gallery.GalleryItem;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class PeopleProfileActivity extends BaseActivity2 {

    private TabLayout tabLayout;
    private AppBarLayout appBar;
    private ImageView avatar;
    private ColorDrawable scrimDrawable;
    private CollapsingToolbarLayout collapsingToolbar;
    private View infoWrapper;
    private ViewPager viewPager;

    /**
     * Starts as a bare Person built from the intent extras and is replaced wholesale by the
     * PersonEvent subscriber.
     */
    private Person person = new Person();
    /**
     * Filled by PicturesEvent. The avatar click may insert the current profile picture at index 0
     * of this list.
     */
    private List<ProfilePicture> pictures = new ArrayList<>();

    /**
     * Target alpha of the tab scrim, 0 or 255. It is updated before an animation starts so
     * repeated offset callbacks can tell the scrim is already headed there.
     */
    private int scrimAlpha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.people_profile);

        Intent intent = getIntent();
        // Without an intent the activity closes immediately.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Bundle.getLong yields 0 when the id extra is absent.
            person.setId(extras.getLong("id"));
            person.setName(extras.getString("name"));
            person.setProfilePath(extras.getString("image"));

            setupViews();

            UiUtils.showBannerAd(findViewById(R.id.adView));
        } else {
            finish();
        }
    }

    /**
     * Binds the views and the toolbar, wires the avatar's gallery click and finishes with
     * setupPager.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        infoWrapper = findViewById(R.id.info_wrapper);
        avatar = (ImageView) findViewById(R.id.avatar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The 65 dp are converted to pixels for this screen's density.
        collapsingToolbar.setExpandedTitleMarginBottom((int) UiUtils.dpToPx(activity, 65));

        if (Build.VERSION.SDK_INT < 21) {
            collapsingToolbar.setExpandedTitleMarginBottom(
                    collapsingToolbar.getExpandedTitleMarginBottom() + UiUtils
                            .getStatusBarHeight(activity));
        }
        // The drawable has to exist before applyScrim, which sets its colour and alpha.
        scrimDrawable = new ColorDrawable();

        // scrimAlpha is still 0 here, so the tab scrim starts transparent.
        applyScrim(ThemeColorUtils.getPrimaryColor(activity));

        // The Up arrow is handled in onOptionsItemSelected by calling onBackPressed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        collapsingToolbar.setTitle(person.getName());
        if (avatar != null) {
            // Without a small headshot URL the avatar shows a flat placeholder colour instead of
            // loading an image.
            if (!TextUtils.isEmpty(person.getImageHeadshotSmall())) {
                ImageLoader.loadImage(activity, person.getImageHeadshotSmall(), R.color.placeholder, R.color.placeholder, avatar);
            } else {
                avatar.setBackgroundColor(ThemeColorUtils.getPlaceholderColor(activity));
            }
            // Builds the gallery from the pictures received so far, with the profile picture
            // placed first.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // make sure the current profile picture opens first in the gallery
                    if (pictures.isEmpty() ||
                            !pictures.get(0).getFilePath().equalsIgnoreCase(person.getProfilePath())) {
                        // Prepends a picture made from the profile path when the list is empty or
                        // its first file path differs, ignoring case. For example, [a, b] with
                        // profile c becomes [c, a, b], and a second click finds c first and adds
                        // nothing.
                        ProfilePicture p = new ProfilePicture();
                        p.setFilePath(person.getProfilePath());
                        pictures.add(0, p);
                    }
                    // Each picture becomes a gallery item with small, medium and big URLs, and the
                    // gallery opens at index 0, the profile picture.
                    ArrayList<GalleryItem> items = new ArrayList<>();
                    for (ProfilePicture image : pictures) {
                        GalleryItem item = new GalleryItem();
                        item.setSmallUrl(image.getImageSmall());
                        item.setMediumUrl(image.getImageMedium());
                        item.setBigUrl(image.getImageBig());
                        items.add(item);
                    }

                    Intent imageIntent = IntentFactory.galleryIntent(activity, items, person.getName(), 0);
                    // Starts the gallery with a transition that begins at the avatar view.
                    IntentFactory.startWithTransition(activity, imageIntent, avatar, 0);
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 21 && PreferenceUtils.isAnimationsEnabled(activity)) {
            setupPager();
        } else {
            setupPager();
        }
    }

    /**
     * Binds the details, attaches the pager, and sets up the tab scrim and the collapse listener,
     * in that order.
     */
    private void setupPager() {
        // Binds age and location from the current person; the PersonEvent subscriber calls this
        // again with the fetched details.
        bindPersonDetails();
        // The adapter keeps this Person instance to build its pages.
        PeoplePagerAdapter adapter = new PeoplePagerAdapter(getSupportFragmentManager(), activity, person);
        viewPager.setAdapter(adapter);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));

        // The tab background is the scrim drawable, reset to fully transparent with scrimAlpha
        // kept in step.
        UiUtils.setBackgroundCompat(tabLayout, scrimDrawable);
        scrimDrawable.setAlpha(0);
        scrimAlpha = 0;

        if (appBar != null) {
            // From Lollipop on, the status bar height counts toward the scrim threshold; below
            // that it counts as 0.
            final int statusBarHeight = UiUtils.isApiAtLeast(Build.VERSION_CODES.LOLLIPOP) ? UiUtils.getStatusBarHeight(activity) : 0;
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // hide the info block once the bar is mostly collapsed
                    if (Math.abs(verticalOffset) > appBarLayout.getTotalScrollRange() * 3 / 4) {
                        // The multiplication happens before the division, so a scroll range of 401
                        // px gives 1203 / 4 = 300, and offsets beyond 300 px hide the block.
                        infoWrapper.setVisibility(View.GONE);
                    } else {
                        infoWrapper.setVisibility(View.VISIBLE);
                    }

                    final int fromScrimAlpha = scrimAlpha;
                    // The scrim turns opaque once the visible toolbar height drops below twice its
                    // minimum height plus the status bar. With a height of 600, a minimum of 112
                    // and a status bar of 48, the threshold is 272. An offset of -330 leaves 270
                    // and selects 255, while -320 leaves 280 and selects 0.
                    final int toScrimAlpha = collapsingToolbar.getHeight() + verticalOffset < ViewCompat.getMinimumHeight(collapsingToolbar) * 2 + statusBarHeight ? 255 : 0;
                    if (scrimAlpha == toScrimAlpha) {
                        // no need to animate, we're there
                        return;
                    }
                    // Recorded before animating, so later callbacks with the same target return
                    // early instead of starting another animation.
                    scrimAlpha = toScrimAlpha;
                    // ArgbEvaluator treats the ints as ARGB colours. Since 0 and 255 differ only
                    // in the lowest byte, the animated values stay between 0 and 255 and can be
                    // passed straight to setAlpha.
                    ValueAnimator scrimAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromScrimAlpha, toScrimAlpha);
                    scrimAnimator.setDuration(600);
                    // Fading out uses fast-out-linear-in, and fading in uses linear-out-slow-in.
                    scrimAnimator.setInterpolator(fromScrimAlpha > toScrimAlpha ? new androidx.interpolator.view.animation.FastOutLinearInInterpolator() : new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                    scrimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Frames that arrive after the activity reference is gone are skipped.
                            if (null != activity) {
                                scrimDrawable.setAlpha((Integer) animation.getAnimatedValue());
                            }
                        }
                    });
                    scrimAnimator.start();
                }
            });
        }
    }

    /**
     * Each row is hidden when its data is absent and shown otherwise, so calling this again after
     * PersonEvent can reveal rows that were hidden at first.
     */
    private void bindPersonDetails() {
        TextView location = (TextView) findViewById(R.id.location);


        TextView age = (TextView) findViewById(R.id.age);
        if (age != null) {
            if (person.getBirthday() != null) {
                // Age runs to the death date if one is known, otherwise to now. Period counts
                // whole years, so a span one day short of a 60th birthday gives 59.
                DateTime toDate = person.getDeathday() != null ? person.getDeathday() : new DateTime();
                Period p = new Period(person.getBirthday(), toDate);
                // The format string depends on whether a death date exists, and it receives the
                // whole-year count.
                String ageString = String.format(activity.getString(person.getDeathday() != null ? R.string.bio_died_aged : R.string.bio_age), p.getYears());
                age.setVisibility(View.VISIBLE);
                age.setText(ageString);
            } else {
                age.setVisibility(View.GONE);
            }
        }

        if (location != null) {
            if (!TextUtils.isEmpty(person.getPlaceOfBirth())) {
                location.setVisibility(View.VISIBLE);
                location.setText(person.getPlaceOfBirth());
            } else {
                location.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Applies one colour to the toolbar's content scrim, the status bar scrim, the tab scrim and
     * the tinted header, keeping the current scrimAlpha. Nothing happens until collapsingToolbar
     * is bound.
     */
    private void applyScrim(int color) {
        if (null != collapsingToolbar) {
            collapsingToolbar.setContentScrimColor(color);
            collapsingToolbar.setStatusBarScrimColor(color);
            scrimDrawable.setColor(color);
            scrimDrawable.setAlpha(scrimAlpha);
            if (null != appBar) {
                Drawable headerDrawable = UiUtils.tintDrawable(activity, R.drawable.bg_header, color);
                UiUtils.setBackgroundCompat(appBar, headerDrawable);
            }
        }
    }

    /**
     * Adds one item by title only, with no id, so onOptionsItemSelected has to match it by
     * comparing titles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activity == null) return false;
        String name = activity.getString(R.string.shows_search);
        // A show-as-action value of 0 keeps the item in the overflow menu.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.add(name), 0);
        return true;
    }

    /**
     * Runs on the main thread because it touches views. It replaces the whole person and then
     * rebinds age and birthplace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonEvent event) {
        this.person = event.person;
        bindPersonDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Matched by title because the item was added without an id.
        if (activity.getString(R.string.shows_search).equals(item.getTitle())) {
            // Any failure to start the search, such as no app handling web searches, is swallowed.
            try {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, person.getName());
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        // Every other item is reported as handled too.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PicturesEvent event) {
        // A null list is ignored, so the avatar click always works on a non-null list.
        if (event.pictures != null) {
            pictures = event.pictures;
        }
    }

}
