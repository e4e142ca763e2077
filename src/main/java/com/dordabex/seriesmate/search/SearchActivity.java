/*
 * Hosts a tabbed screen of five show lists with a search box, and sends the search text to the
 * fragment on the visible tab. Typed text is debounced through QueryHandler, which calls
 * applyPendingQuery and then runQuery after 750 ms of quiet; submitting runs the search at once.
 * Selecting a page invalidates the options menu, so onCreateOptionsMenu runs again and expands the
 * search box whenever page 4, the search tab, is showing. A "query" extra in the launching intent
 * opens page 4 and is fed into the search box once.
 */
package com.dordabex.seriesmate.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dordabex.seriesmate.BaseActivity;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.core.view.MenuItemCompat;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	private Toolbar toolbar;
	private ViewPager viewPager;
	private SearchView searchView;
	private SearchPagerAdapter pagerAdapter;
    /**
     * Wait after the last keystroke before searching; each new keystroke restarts it.
     */
    private long debounceDelayMs=750;
    /**
     * Latest text from the search box, read by runQuery whether the call comes from the debounce
     * or from a submit.
     */
    private String query;
    private QueryHandler queryHandler= new QueryHandler();

    /**
     * Created on the thread that builds the activity, so delayed searches run on that thread's
     * looper; only message code 0 is used.
     */
    private class QueryHandler extends  Handler{

        @Override
        public void handleMessage(Message msg) {
            applyPendingQuery();
            super.handleMessage(msg);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int i) {
			// Rebuilds the menu so onCreateOptionsMenu checks again whether the search tab is now
			// showing.
			invalidateOptionsMenu();
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_activity);
		initViews();
	}

	public void initViews(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ThemeColorUtils.applyToolbarColor(this, toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(activity.getString(R.string.shows_add_show));
            getSupportActionBar().setTitle(activity.getString(R.string.shows_add_show));
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), activity);
		viewPager.setAdapter(pagerAdapter);

        Intent intent = getIntent();
        // A non-empty "query" extra opens the search page; otherwise "page" chooses the start
        // page, defaulting to 0.
        if (intent != null && intent.hasExtra("query") && !TextUtils.isEmpty(intent.getStringExtra("query"))){
            viewPager.setCurrentItem(4);
        }else if (intent != null && intent.hasExtra("page")){
            viewPager.setCurrentItem(intent.getIntExtra("page", 0));
        }
		if (PreferenceUtils.isAnimationsEnabled(activity) && !PreferenceUtils.isRevealDisabled(activity) && !PreferenceUtils.isReducedMotionEnabled(activity)) {
			final View content = findViewById(android.R.id.content);
			if(content!=null){
				// Posted so the reveal runs after layout, when the content view has a real width
				// and height.
				content.post(new Runnable() {
					@Override
					public void run() {
						if (activity == null) {
							return;
						}
						// The reveal grows from the right edge, at the top on page 3 and at the
						// bottom otherwise, with a duration argument of 400.
						UiUtils.circularRevealAnimated(content, androidx.core.content.ContextCompat.getColor(activity,
								SeriesMateApp.resolveThemeAttribute(activity, R.attr.backgroundColor)),
								content.getWidth(), viewPager.getCurrentItem() == 3 ? 0 : content.getHeight(), 400);
					}
				});
			}
		}

		TabLayout tabLayout  = (TabLayout)findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(ThemeColorUtils.getPrimaryColor(activity));
		tabLayout.setSelectedTabIndicatorColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));

		UiUtils.showBannerAd(findViewById(R.id.adView));
	}


    // Debounces typing: the search runs once input pauses.
    private void scheduleQuery() {
        // Example: typing "a" at 0 ms and "ab" at 300 ms drops the first message, so one search
        // for "ab" runs at 1050 ms.
        queryHandler.removeMessages(0);
        queryHandler.sendEmptyMessageDelayed(0, debounceDelayMs);
    }

    private void runQuery(){
        // For a position the adapter already holds, instantiateItem returns that existing
        // fragment, so the search reaches the visible tab rather than a new copy.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof TraktItemsFragment) {
            ((TraktItemsFragment) fragment).search(query);
        }
    }

    private void applyPendingQuery() {
        if (activity == null || pagerAdapter == null) {
            return;
        }
        runQuery();
    }

    @Override
	public boolean onQueryTextChange(String newText) {
        query=newText;
		scheduleQuery();
		return true;
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        // Runs at once, without the debounce delay.
        runQuery();
        if (searchView != null) {
            searchView.clearFocus();
        }
        return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (activity == null){return false;}

		// Adds the view-type toggle, always shown as an action (2 is SHOW_AS_ACTION_ALWAYS);
		// onOptionsItemSelected recognises it by this title.
		MenuItemCompat.setShowAsAction(menu.add(activity.getString(R.string.icon_menu_view_type))
				.setIcon(R.drawable.ic_view_list_white_24px), 2);

		getMenuInflater().inflate(R.menu.search_menu, menu);

		final MenuItem searchItem = menu.findItem(R.id.search_menu_item);
		this.searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(this);

		// Runs on every menu rebuild, so landing on the search tab keeps the box open and focused;
		// this expand happens before the listener below is attached.
		if (viewPager.getCurrentItem() == 4) {
			MenuItemCompat.expandActionView(searchItem);
			this.searchView.requestFocus();
		}

		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Closing the box while on the search tab leaves the activity.
						if (viewPager.getCurrentItem() == 4){
							SearchActivity.this.onBackPressed();
						}
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// Returning false blocks this expansion; switching to page 4 instead
						// triggers a menu rebuild that expands the box.
						viewPager.setCurrentItem(4);
						return false;
					}
				});

        Intent intent = getIntent();
        // The queryHandled flag is stored on the intent, so the extra is applied only once even
        // though the menu is rebuilt on every page change.
        if (intent != null && intent.hasExtra("query") && !intent.hasExtra("queryHandled")) {
            intent.putExtra("queryHandled", true);
            TraktUpdaterManager.getInstance().startSync();
            viewPager.setCurrentItem(4);
            String query = intent.getStringExtra("query");
            if (!TextUtils.isEmpty(query)) {
                // Passing true submits, which calls onQueryTextSubmit and runs the search.
                this.searchView.setQuery(query, true);
            }
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (TextUtils.isEmpty(item.getTitle())){
			item.setTitle("");
		}

		if (item.getItemId() == android.R.id.home) {
			SearchActivity.this.onBackPressed();
			return true;
		}

		// Saves the current tab's view type as a preference, then posts a ClearEvent on the
		// default EventBus.
		if (activity.getString(R.string.icon_menu_view_type).equals(item.getTitle())){
			Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
			if (fragment != null && fragment instanceof TraktItemsFragment) {
				PreferenceUtils.setViewMode(activity, ((TraktItemsFragment) fragment).getItemViewType());
			}
			EventBus.getDefault().post(new ClearEvent());
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Drops any pending debounced search so it cannot fire after the activity is destroyed.
		queryHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
