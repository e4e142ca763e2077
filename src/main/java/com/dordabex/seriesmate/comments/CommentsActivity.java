/*
 * Shows the comments screen for one show, season or episode, building the target from the
 * launching intent and handing it to a CommentsFragment placed in the container. The name extra
 * becomes the toolbar subtitle, show_id is parsed from a String, and the season and episode
 * numbers are read as ints. Which of these extras are present decides whether a Show, Season or
 * Episode is built. Back presses, including the toolbar's up arrow, first go to the fragment,
 * which can consume them to close its write-comment sheet.
 */
package com.dordabex.seriesmate.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.fragment.BaseProfileFragment;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

public class CommentsActivity extends BaseActivity {

    /**
     * Holds the fragment created in onCreate, so back handling can ask it whether it consumed the
     * press.
     */
    private Fragment currentFragment;

    @Override
    public void onBackPressed() {

        // isReady returns true only after it has hidden an open write-comment sheet, so the first
        // back press just closes the sheet; otherwise the default back behaviour runs.
        if (currentFragment != null && currentFragment instanceof BaseProfileFragment && ((BaseProfileFragment) currentFragment).isReady()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);

        // -----------------------------
        // toolbar config
        // -----------------------------
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        // -----------------------------
        // get item data
        // -----------------------------
        String name = "";
        int showId, seasonNumber, episodeNumber;

        // All three start at noRequestCode, which serves as the "not supplied" marker; the branch
        // further down picks the item type from which of them were replaced.
        showId = episodeNumber = seasonNumber = AppConstants.noRequestCode;

        Intent data = getIntent();

        if (data.hasExtra("name"))
            name = data.getStringExtra("name");

        if (data.hasExtra("show_id")) {
            try {
                // show_id arrives as a String extra and must be parsed; a value that does not
                // parse triggers finish().
                showId = Integer.parseInt(data.getStringExtra("show_id"));
            } catch (Exception e) {
                finish();
            }
        }

        // The season and episode numbers are int extras that fall back to the same marker.
        if (data.hasExtra("season_number"))
            seasonNumber = data.getIntExtra("season_number", AppConstants.noRequestCode);

        if (data.hasExtra("episode_number"))
            episodeNumber = data.getIntExtra("episode_number", AppConstants.noRequestCode);


        // -----------------------------
        // base config
        // -----------------------------
        ThemeColorUtils.applyToolbarColor(this, mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(activity.getString(R.string.comments_title));
        getSupportActionBar().setSubtitle(name);


        // -----------------------------
        // fragment config
        // -----------------------------
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TraktItem item = null;

        // Example: show_id "42" alone builds a Show with Trakt id 42; adding season_number 2
        // builds Season 2 of show "42"; adding episode_number 5 as well builds episode 5 of that
        // season. Any other combination, such as no show_id, leaves item null, and the fragment
        // then shows its no-results state without any request.
        if (showId != AppConstants.noRequestCode && seasonNumber == AppConstants.noRequestCode && episodeNumber == AppConstants.noRequestCode) {
            item = new Show();
            item.getIds().setTrakt(showId);
            item.setTitle(name);
        } else if (showId != AppConstants.noRequestCode && seasonNumber != AppConstants.noRequestCode && episodeNumber == AppConstants.noRequestCode) {
            item = new Season();
            item.setTitle(name);
            ((Season) item).setShowId(String.valueOf(showId));
            ((Season) item).setNumber(seasonNumber);
        } else if (showId != AppConstants.noRequestCode && seasonNumber != AppConstants.noRequestCode && episodeNumber != AppConstants.noRequestCode) {
            item = new Episode();
            item.setTitle(name);
            ((Episode) item).setShowId(String.valueOf(showId));
            ((Episode) item).setSeason(seasonNumber);
            ((Episode) item).setNumber(episodeNumber);
        }

        // newInstance keeps the item in a static field of CommentsFragment rather than in fragment
        // arguments.
        currentFragment = CommentsFragment.newInstance(item);

        transaction.replace(R.id.container, currentFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed so that it also closes the open sheet first.
            onBackPressed();
            return true;
        }

        // Returning false leaves any other menu item to other handlers.
        return false;
    }
}
