/*
 * Lists the Trakt comments on one show, season, episode or movie in a staggered grid, with
 * Popular/Recent filter chips, pull-to-refresh and a floating button that opens a sheet for
 * writing a comment. onActivityCreated sets up the two filters with POPULAR as the default, then
 * initViews binds the views, tints them through setPosition, draws the empty list and starts the
 * first load. Loads are tagged with a token so that only the newest request's callback fills the
 * shared comments list, which refreshAdapter then hands to the ReviewAdapter. Posting needs a
 * logged-in user. A season or episode without a Trakt id is first resolved through the API, then
 * the comment is posted and the list reloaded. The target item lives in a static field set by
 * newInstance, so all instances share it.
 */
package com.dordabex.seriesmate.comments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.Comment;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.Review;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.adapters.ReviewAdapter;
import com.dordabex.seriesmate.components.CustomFloatingActionButton;
import com.dordabex.seriesmate.fragment.BaseProfileFragment;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommentsFragment extends BaseProfileFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filters shown as chips; each holds the string resource for its label, and fromLabel maps a
     * tapped chip's text back to its constant.
     */
    public enum CommentsFilter {
        POPULAR(R.string.top_filter_popular),
        RECENT(R.string.top_filter_recent);

        private int labelRes;

        private CommentsFilter(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Matches against the localized label strings, so any text equal to neither label yields
         * null, which the chip click handler ignores.
         */
        public static CommentsFilter fromLabel(Context context, String label) {
            if (context.getString(R.string.top_filter_popular).equals(label))
                return CommentsFilter.POPULAR;
            if (context.getString(R.string.top_filter_recent).equals(label))
                return CommentsFilter.RECENT;

            return null;
        }

        public int getLabelRes() {
            // Yields 0 for a non-positive resource value.
            return (labelRes > 0 ? labelRes : 0);
        }
    }

    /**
     * Static: set by newInstance and replaced in postComment2 by the resolved season or episode,
     * so each instance works on the latest value.
     */
    private static TraktItem item = null;
    /**
     * Cleared by loadComments and filled by its callback; this same list object is passed to the
     * adapter in refreshAdapter.
     */
    private List<Review> comments = new ArrayList<>();
    private List<CommentsFilter> filters = new ArrayList<>();
    private ReviewAdapter adapter;
    private RecyclerView recyclerView;
    private CustomFloatingActionButton fab;
    private com.gordonwong.materialsheetfab.MaterialSheetFab sheet;
    /**
     * Stays at noRequestCode until initViews fills in the theme's primary color; setPosition
     * overwrites it with whatever color it is given.
     */
    private int accentColor = AppConstants.noRequestCode;
    private TextView noResultsText;
    private View noResultsWrapper;
    private AppCompatEditText commentInput;
    private AppCompatButton postButton;
    private AppCompatCheckBox spoilerCheckBox;
    private RecyclerView.LayoutManager layoutManager;
    private View writeWrapper;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout filterWrapper;
    private HorizontalScrollView filterScroll;
    private CommentsFilter filter;
    private int page;
    /**
     * True while a request for a non-null item is pending; updateViewState reads it to choose
     * between spinner, list and no-results message.
     */
    private boolean loading = false;
    /**
     * The in-flight request, cancelled before a new one is started.
     */
    private Call call;
    /**
     * Incremented on each load so that callbacks from superseded requests can recognise themselves
     * and do nothing.
     */
    private int loadToken = 0;
    /**
     * Kept so onDestroyView can unregister it from the activity's app bar.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (postButton != null) {
                // Post is enabled only above 20 characters: 20 characters keep it disabled, 21
                // enable it.
                postButton.setEnabled(s.toString().length() > 20);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * With override false and a request already pending, only the view state is refreshed. With
     * override true (pull-to-refresh, filter change, after posting), the pending call is cancelled
     * and a fresh load starts. RECENT sorts by NEWEST and every other filter by LIKES.
     */
    private void loadComments(final boolean override) {

        if (activity == null) {
            return;
        }

        if (!override && loading) {
            updateViewState();
            return;
        }

        if (call != null) {
            call.cancel();
        }
        // Example: switching filter while the first load is pending gives the first request token
        // 1 and the second token 2; when the first answers, 1 != 2 and its result is dropped.
        final int token = ++loadToken;

        // Emptying the list first makes updateViewState hide the grid and show the spinner while
        // loading.
        comments.clear();

        // A null item means no request: loading stays false and the no-results state shows at
        // once.
        loading = item != null;

        updateViewState();

        if (item != null) {
            call = TraktApi.getInstance().getComments(item, filter == CommentsFilter.RECENT ? Values.COMMENTS_SORT.NEWEST : Values.COMMENTS_SORT.LIKES,
                    new TraktApi.ApiResultCallback<List<Comment>>() {
                        @Override
                        public void onResult(Response response, boolean success, List<Comment> result) {
                            // Only the newest request may touch the shared list and the loading
                            // flag.
                            if (token != loadToken) return;
                            loading = false;
                            if (success) {
                                // On failure the list stays empty, so the no-results or offline
                                // message is shown.
                                comments.addAll(result);
                            }
                            // Redraws through refreshAdapter with reset, so the grid scrolls back
                            // to the top.
                            refreshComments();
                        }
                    });
        }
    }

    public static CommentsFragment newInstance(TraktItem traktItem) {
        CommentsFragment fragment = new CommentsFragment();

        // The target is stored in the static field rather than in fragment arguments; the returned
        // instance reads it from there.
        item = traktItem;

        return fragment;
    }

    private void postComment2() {

        // A logged-out user is sent to the intro screen and nothing is posted.
        if (activity == null || view == null) {
            return;
        } else if (!DatabaseManager.getInstance().isLoggedIn()) {
            Intent intent = IntentFactory.introIntent(activity);
            activity.startActivity(intent);
            return;
        }

        // The button wrapper stays hidden while posting; every outcome's snackbar restores it when
        // dismissed.
        final View wrapper = view.findViewById(R.id.fab_comment_wrapper);
        if (wrapper != null) {
            wrapper.setVisibility(View.GONE);
        }

        this.sheet.hideSheet();

        // Indefinite, so it stays until a result callback dismisses it.
        final Snackbar info = Snackbar.make(view, activity.getString(R.string.trakt_comments_posting_comment), Snackbar.LENGTH_INDEFINITE);

        info.show();

        // Movies, shows and items that already have a positive Trakt id are posted directly. A
        // season or episode built by the activity carries only a show id and numbers, so it is
        // looked up first.
        if (item instanceof Movie || item instanceof Show || item.getIds().getTrakt() > 0) {
            postCommentToTrakt(info, wrapper);
        } else if (item instanceof Season) {
            // Fetches the show's seasons and swaps item for the one with the same number; if none
            // matches, the unresolved season is posted as it is.
            TraktApi.getInstance().getSeasons(((Season) item).getShowId(), false, false,
                    new TraktApi.ApiResultCallback<List<Season>>() {
                        @Override
                        public void onResult(Response response, boolean success, List<Season> seasons) {
                            if (success) {
                                for (Season s : seasons) {
                                    if (((Season) item).getNumber() == s.getNumber()) {
                                        item = s;
                                        break;
                                    }
                                }

                                postCommentToTrakt(info, wrapper);
                            } else {
                                info.dismiss();

                                Snackbar error = Snackbar.make(view, activity.getString(R.string.error), Snackbar.LENGTH_SHORT);
                                error.addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        if (view != null && wrapper != null) {
                                            wrapper.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                error.show();
                            }
                        }
                    });
        } else if (item instanceof Episode) {
            // Fetches the episode by show id, season and number; on success the returned episode
            // replaces item before posting.
            TraktApi.getInstance().getEpisode(((Episode) item).getShowId(), ((Episode) item).getSeason(), ((Episode) item).getNumber(), false,
                    new TraktApi.ApiResultCallback<Episode>() {
                        @Override
                        public void onResult(Response response, boolean success, Episode t) {
                            if (success) {
                                item = t;
                                postCommentToTrakt(info, wrapper);
                            } else {
                                info.dismiss();

                                Snackbar error = Snackbar.make(view, activity.getString(R.string.error), Snackbar.LENGTH_SHORT);
                                error.addCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        if (view != null && wrapper != null) {
                                            wrapper.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                error.show();
                            }
                        }
                    });
        }
    }

    private void postCommentToTrakt(final Snackbar info, final View wrapper) {

        // Reads the comment text and the spoiler flag at the moment of posting.
        TraktApi.getInstance().postComment(item, commentInput.getText().toString(), spoilerCheckBox.isChecked(), new TraktApi.ApiResultCallback<Comment>() {
            @Override
            public void onResult(Response response, boolean success, Comment result) {
                // If the fragment's view or activity is gone, the result is dropped without
                // touching the UI.
                if (view == null || activity == null) return;

                info.dismiss();

                Snackbar s;

                if (success) {
                    // Clearing the input also disables Post through the text watcher; the forced
                    // reload then shows the new comment.
                    commentInput.setText("");
                    s = Snackbar.make(view, activity.getString(R.string.success), Snackbar.LENGTH_SHORT);
                    loadComments(true);
                } else {
                    s = Snackbar.make(view, activity.getString(R.string.error), Snackbar.LENGTH_SHORT);
                }

                s.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (view != null && wrapper != null) {
                            wrapper.setVisibility(View.VISIBLE);
                        }
                    }
                });

                s.show();
            }
        });
    }

    /**
     * While loading, the spinner shows, and the grid stays visible only if it already has items.
     * When a load finishes empty, the message depends on connectivity: no results when online, an
     * internet error when offline. Otherwise the grid is shown. setRefreshing is posted to the
     * layout's queue so it runs after pending layout passes.
     */
    private void updateViewState() {
        if (loading) {
            if (comments.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            noResultsWrapper.setVisibility(View.GONE);

            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else if (comments.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            if (UiUtils.isNetworkAvailable(activity)) {
                noResultsText.setText(activity.getString(R.string.no_results));
            } else {
                noResultsText.setText(activity.getString(R.string.error_internet));
            }
            noResultsWrapper.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsWrapper.setVisibility(View.GONE);

            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void initViews() {
        if (view == null) return;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        noResultsText = (TextView) view.findViewById(R.id.no_results);
        noResultsWrapper = view.findViewById(R.id.no_results_wrapper);
        postButton = (AppCompatButton) view.findViewById(R.id.post_comment_button);
        spoilerCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox_spoiler);
        commentInput = (AppCompatEditText) view.findViewById(R.id.input_comment);

        int screenOrientation = activity.getResources().getConfiguration().orientation;

        int columns = activity.getResources().getInteger(R.integer.number_columns);

        // 2 is Configuration.ORIENTATION_LANDSCAPE, which switches to the landscape column count.
        if (screenOrientation == 2)
            columns = activity.getResources().getInteger(R.integer.number_columns_land);

        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        adapter = new ReviewAdapter(activity, recyclerView, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        fab = (CustomFloatingActionButton) view.findViewById(R.id.fabComment);
        filterWrapper = (LinearLayout) view.findViewById(R.id.filter_wrapper);
        filterScroll = (HorizontalScrollView) view.findViewById(R.id.sv_filter_wrapper);

        // Only the first initialisation takes the theme color; a color already set through
        // setPosition is kept.
        if (accentColor == AppConstants.noRequestCode) {
            accentColor = ThemeColorUtils.getPrimaryColor(activity);
        }

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment2();
            }
        });

        // Post starts disabled until the watcher sees more than 20 characters.
        postButton.setEnabled(false);
        commentInput.addTextChangedListener(commentWatcher);

        writeWrapper = view.findViewById(R.id.fab_sheet_write_comment);

        if (PreferenceUtils.isAmoledTheme(activity)) {
            writeWrapper.setBackgroundColor(0xff000000);
        }

        if (PreferenceUtils.isAmoledTheme(activity)) {
            recyclerView.setBackgroundColor(0xff000000);
            filterScroll.setBackgroundColor(0xff000000);
        } else {
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, R.attr.cardViewBackgroundColor)));
            filterScroll.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, R.attr.cardViewBackgroundColor)));
        }

        // Consumes every touch on the sheet so that touches do not reach the views beneath it.
        writeWrapper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // On tablets, after layout, the sheet is made 50dp narrower than the list; for example, an
        // 800px list at density 2 gives 800 - 100 = 700px.
        if (UiUtils.isTablet()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = writeWrapper.getLayoutParams();
                    params.width = recyclerView.getWidth() - (int) UiUtils.dpToPx(activity, 50);
                    writeWrapper.setLayoutParams(params);
                }
            });
        }

        // Must run after the fields above are bound, because it tints fab, postButton and
        // commentInput and builds the sheet from fab and writeWrapper.
        setPosition(accentColor);

        // add bottom padding so the fab does not cover the last items
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                (int) UiUtils.dpToPx(activity, 80));

        if (PreferenceUtils.isAmoledTheme(activity))
            recyclerView.setBackgroundColor(0xff000000);
        else
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, R.attr.cardViewBackgroundColor)));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(accentColor);

        // Draws the empty list first; since nothing is loading yet, the following call starts the
        // first request.
        refreshComments();
        loadComments(false);

        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The button shows only when the app bar is fully collapsed. For example, with
                    // a scroll range of 200, an offset of -200 shows it and -150 hides it. An open
                    // sheet blocks hiding.
                    if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                        if (sheet != null && fab.getVisibility() != View.VISIBLE && !sheet.isSheetVisible()) {
                            fab.show();
                        }
                    } else {
                        if (sheet != null && !sheet.isSheetVisible()) {
                            fab.hide();
                        }
                    }
                }
            });
        }

        // Builds the chips from the filters that onActivityCreated set before calling initViews.
        updateFilterTabs();
    }

    private void refreshAdapter(boolean reset) {
        // The view state changes at once, while the adapter update waits for the recycler's queue;
        // reset also scrolls to the first item.
        updateViewState();

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setReviews(comments);

                if (reset) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private void updateFilterTabs() {
        if (filterWrapper == null) return;

        // With no filters, the whole chip strip is hidden.
        if (this.filters.isEmpty()) {
            filterWrapper.setVisibility(View.GONE);
            filterScroll.setVisibility(View.GONE);
        } else {
            filterWrapper.removeAllViews();
            filterWrapper.setVisibility(View.VISIBLE);
            filterScroll.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AppCompatTextView textView;

            for (CommentsFilter filter : this.filters) {
                // A ColorStateList takes the first state that matches, so unselected chips get the
                // accent at alpha 200 on the white theme or 30 otherwise, and the selected chip
                // falls through to the full accent.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_selected},  // not selected
                        new int[]{}  // default
                };

                int[] colors4 = new int[]{
                        androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, PreferenceUtils.isWhiteTheme(activity) ?  200 : 30),
                        accentColor
                };

                ColorStateList tintSelectorForAllModes = new ColorStateList(states, colors4);

                textView = (AppCompatTextView) inflater.inflate(R.layout.top_filter, filterWrapper, false);

                textView.setSupportBackgroundTintList(tintSelectorForAllModes);
                textView.setText(activity.getString(filter.getLabelRes()));
                // The chip for the active filter starts selected and bold.
                textView.setSelected(filter == this.filter);
                textView.setTypeface(textView.getTypeface(), textView.isSelected() ? Typeface.BOLD : Typeface.NORMAL);

                filterWrapper.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentsFilter newFilter;
                        String fRegion;
                        // Every chip is reset to unselected and plain before the tapped one is
                        // marked, so exactly one chip looks active.
                        for (int i = 0, y = filterWrapper.getChildCount(); i < y; i++) {
                            View view = filterWrapper.getChildAt(i);
                            view.setSelected(false);
                            if (view instanceof TextView) {
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                        }

                        v.setSelected(true);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            t.setTypeface(t.getTypeface(), Typeface.BOLD);
                        }

                        if (v instanceof TextView) {
                            fRegion = ((TextView) v).getText().toString();
                            newFilter = CommentsFilter.fromLabel(activity, fRegion);

                            // Tapping the already-active chip only restyles it; only a different,
                            // recognised filter resets the page and forces a reload.
                            if (newFilter != CommentsFragment.this.filter && newFilter != null) {
                                CommentsFragment.this.filter = newFilter;
                                page = 1;
                                loadComments(true);
                            }
                        }
                    }
                });
            }
        }
    }

    private void refreshComments() {
        refreshAdapter(true);
    }

    /**
     * Returns true when it closed the open sheet, which tells the activity to swallow that back
     * press.
     */
    @Override
    public boolean isReady() {

        // close sheet
        if (sheet != null && sheet.isSheetVisible()) {
            sheet.hideSheet();
            return true;
        }

        return false;
    }

    @Override
    public void setPosition(int position) {

        // Stored before the null check, so a color given before the views exist is kept for when
        // initViews runs.
        this.accentColor = position;

        if (activity == null || view == null) return;

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        // Enabled controls take the given color, and disabled ones take the theme's disabled
        // button color.
        int[] colors4 = new int[]{
                position,
                androidx.core.content.ContextCompat.getColor(activity, PreferenceUtils.isWhiteTheme(activity) ? R.color.button_disable : R.color.button_disable_dark),
                position,
                position
        };

        ColorStateList tintSelectorForAllModes = new ColorStateList(states, colors4);

        fab.setBackgroundTintList(ColorStateList.valueOf(position));
        postButton.setSupportBackgroundTintList(tintSelectorForAllModes);
        commentInput.setSupportBackgroundTintList(tintSelectorForAllModes);

        View overlay = view.findViewById(R.id.overlay_write_comment);
        // A new sheet is built on every call, linking the button, the write panel and the overlay,
        // with the card background as the sheet color and the given color for the button.
        sheet = new com.gordonwong.materialsheetfab.MaterialSheetFab<>(fab, writeWrapper, overlay, androidx.core.content.ContextCompat.getColor(activity, SeriesMateApp.resolveThemeAttribute(activity, R.attr.cardViewBackgroundColor)), position);

        if (adapter != null)
            adapter.setAccentColor(accentColor);

        // Re-tints the chips with the new accent.
        updateFilterTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) return;

        // Cleared before adding, so running this again does not duplicate the chips.
        this.filters.clear();
        this.filters.add(CommentsFilter.POPULAR);
        this.filters.add(CommentsFilter.RECENT);

        this.filter = CommentsFilter.POPULAR;

        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.comments_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the activity's app bar, which outlives this view, so it stops calling
        // into the destroyed view.
        if (getActivity() != null && offsetListener != null) {
            AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
            if (appBarLayout != null) {
                appBarLayout.removeOnOffsetChangedListener(offsetListener);
            }
            offsetListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Forced reload, even when a request is already pending.
        loadComments(true);
    }
}
