/*
 * Shows one Trakt list (chosen by a ListSource) as a paged, filterable RecyclerView, with per-page
 * filter and sort settings stored in Realm as a ShowPreferences record. On activity creation the
 * fragment opens Realm, hands itself as the ItemsView to a new ItemsPresenter, reads its
 * arguments, picks the filter tabs, loads or creates the stored settings, builds the views,
 * enables auto-load, and schedules the first load. Each load goes through loadItems, which runs
 * presenter.loadSection on the main thread; the presenter answers through the ItemsView methods
 * here (setItems, appendItems, setLoading, clearItems, setTotalCount and others). Every edit in
 * the filter drawer or tab row writes to the shared filters record inside a Realm transaction,
 * usually resets page to 1, and reloads. The fields page, refreshing, autoLoadEnabled, filterType
 * and filters are shared by the scroll listener, the UI handlers and the presenter callbacks.
 */
package com.dordabex.seriesmate.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.BaseFragment;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ShowPreferences;
import com.dordabex.seriesmate.adapters.RecyclerViewAllItemsAdapter;
import com.dordabex.seriesmate.adapters.RefreshCallback;
import com.dordabex.seriesmate.components.CustomGridLayoutManager;
import com.dordabex.seriesmate.components.NoSwipeViewPager;
import com.dordabex.seriesmate.components.TextContent;
import com.dordabex.seriesmate.components.injector.InjectorCallback;
import com.dordabex.seriesmate.components.injector.InjectorHolder;
import com.dordabex.seriesmate.event.ClearEvent;
import com.dordabex.seriesmate.event.DataSourceEvent;
import com.dordabex.seriesmate.event.ItemEvent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.fragments.dashboard.ItemsPresenter;
import com.dordabex.seriesmate.fragments.dashboard.ItemsView;
import com.dordabex.seriesmate.main.MainActivity;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.userlists.ListDetailsActivity;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.ThreadUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class TraktItemsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemsView {

    /**
     * Search text returned to the presenter through getQuery; it starts empty and only search()
     * changes it.
     */
    private String searchQuery = "";
    /**
     * Set only through setLoading; while true, the scroll listener will not ask for another page,
     * and clearItems shows the refresh spinner.
     */
    protected boolean refreshing = false;
    protected Realm realm;
    /**
     * Active tab, or null when this source has no tabs. It is set first by setupFilterTypes, may
     * be overridden from the stored record in loadOrCreateFilter, and is then changed by tab
     * clicks.
     */
    private FilterType filterType;
    private ListSource dataSource;
    protected ItemsPresenter presenter;
    private RecyclerViewAllItemsAdapter adapter;
    private CustomGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * 1-based page number read by the presenter through getPage; it is reset to 1 on every filter,
     * sort, tab or refresh change and incremented by the scroll listener.
     */
    private int page = 1;
    /**
     * Gates infinite scrolling; it is turned on by enableAutoLoad and afterwards follows whatever
     * the presenter passes to setPaginated.
     */
    private boolean autoLoadEnabled = false;
    private SwipeRefreshLayout refreshLayout;
    private boolean reloadPending = false;
    /**
     * Last total reported by the presenter; it is kept in a field so the posted runnable in
     * setTotalCount can read it on the main thread.
     */
    private int itemCount;
    /**
     * Number of rows left before the end at which the next page is requested.
     */
    private int loadThreshold = 5;
    private TextView noResultsText;
    private View noResultsWrapper;
    private LinearLayout filterWrapper;
    private HorizontalScrollView filterScrollView;

    private DrawerLayout drawerLayout;
    private FrameLayout filterDrawer;
    private View numberItemsWrapper;
    private TextView numberItemsText;

    private CheckBox cbHideCompleted;
    private CheckBox cbHideNotCompleted;
    private CheckBox cbHideEnded;
    private CheckBox cbHideAiring;
    private CheckBox cbHideNoEpisodesLeft;
    private CheckBox cbHideWatched;
    private CheckBox cbHideRated;
    private CheckBox cbHideCollected;
    private CheckBox cbHideUncollected;

    private View wrapperHideCompleted;
    private View wrapperHideNotCompleted;
    private View wrapperHideEnded;
    private View wrapperHideAiring;
    private View wrapperHideNoEpisodesLeft;
    private View wrapperShowAll;
    private View wrapperHideWatched;
    private View wrapperHideRated;
    private View wrapperHideCollected;
    private View wrapperHideUncollected;

    /**
     * Tabs shown in the top filter row; it is rebuilt by setupFilterTypes and, when empty, the row
     * and the item count are hidden.
     */
    private List<FilterType> filterTypes = new ArrayList<>();
    /**
     * Unsaved placeholder until loadOrCreateFilter replaces it with the Realm-managed record for
     * this page; setters on it are only persisted inside realm.executeTransaction.
     */
    private ShowPreferences filters = new ShowPreferences();
    /**
     * Spinner index last applied; it lets the spinner listener ignore callbacks for the position
     * that is already active.
     */
    private int sortPosition;
    private SortOrder sortBy = SortOrder.NONE;
    private long itemId;
    private String title;
    private String description;
    private String slug;
    private boolean displayNumbers;
    /**
     * Kept as a field because it is written on every scroll event and read in the same event's
     * load check.
     */
    private int firstVisiblePosition;

    /**
     * Requests the next page as the user nears the end of the list. Example: with 40 items in the
     * adapter, 10 attached child views and first visible position 25, the check is 40 - 10 = 30 <=
     * 25 + 5 = 30, so page goes up by one and loadItems runs; the refreshing guard stops repeated
     * requests while that page is loading.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!autoLoadEnabled) {
                return;
            }

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            if (layoutManager instanceof GridLayoutManager) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            }

            if (!refreshing && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + loadThreshold)) {
                page++;
                loadItems();
            }
        }
    };

    /**
     * Builds the fragment for a list identified by a numeric id; the long is boxed into the Bundle
     * and unboxed again in readArguments.
     */
    public static Fragment newInstanceById(ListSource dataSource, long itemId) {
        Fragment f = new TraktItemsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataSource", dataSource);
        args.putSerializable("id", itemId);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the fragment for a list identified by its slug. A non-empty slug later makes
     * setupViews give the slug to the adapter as a filter and turn on dates and optional
     * numbering.
     */
    public static Fragment newInstanceBySlug(ListSource dataSource, String slug, boolean displayNumbers, String title, String description) {
        Fragment f = new TraktItemsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataSource", dataSource);
        args.putSerializable("slug", slug);
        args.putSerializable("description", description);
        args.putSerializable("title", title);
        args.putSerializable("displayNumbers", displayNumbers);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the fragment with only a data source, so the id, slug, title, description and
     * numbering fields keep their defaults.
     */
    public static TraktItemsFragment newInstance(ListSource dataSource) {
        TraktItemsFragment instance = new TraktItemsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataSource", dataSource);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Copies the factory arguments into fields and must run before setupFilterTypes and
     * setupViews, which branch on dataSource and slug. Only keys that are present are read, so a
     * fragment made by newInstance keeps itemId 0 and a null slug, title and description.
     */
    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        this.dataSource = (ListSource) args.get("dataSource");
        if (args.containsKey("id")) {
            this.itemId = (long) args.get("id");
        }
        if (args.containsKey("slug")) {
            this.slug = (String) args.get("slug");
        }
        if (args.containsKey("description")) {
            this.description = (String) args.get("description");
        }
        if (args.containsKey("title")) {
            this.title = (String) args.get("title");
        }
        if (args.containsKey("displayNumbers")) {
            this.displayNumbers = (boolean) args.get("displayNumbers");
        }
    }

    /**
     * Turns on infinite scrolling for the first load; reloadPending is also set and is later
     * copied into autoLoadEnabled by onRefresh.
     */
    private void enableAutoLoad() {
        autoLoadEnabled = true;
        reloadPending = true;
    }

    /**
     * Finds all views, styles them for the theme, wires the adapter, decorations and listeners,
     * then builds the tab row. It depends on realm, dataSource, slug and filterType being set
     * already, and returns early if the fragment's view is missing.
     */
    private void setupViews() {
        if (this.view == null) return;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        noResultsText = (TextView) view.findViewById(R.id.no_results);
        noResultsWrapper = view.findViewById(R.id.no_results_wrapper);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.right_drawer_layout);
        filterDrawer = (FrameLayout) view.findViewById(R.id.fl_filter_drawer);
        numberItemsWrapper = view.findViewById(R.id.v_number_items_wrapper);
        numberItemsText = (TextView) view.findViewById(R.id.tv_number_items);
        // Mode 1 is DrawerLayout's locked-closed mode, so the drawer cannot be swiped open;
        // toggleFilterDrawer still opens it in code, because openDrawer ignores the lock.
        drawerLayout.setDrawerLockMode(1);

        // Consumes every touch on the drawer so taps and swipes on its empty areas do not reach
        // the list behind it.
        filterDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        View btnDone = view.findViewById(R.id.btn_done);
        wrapperShowAll = view.findViewById(R.id.wrapper_show_all);
        wrapperHideCompleted = view.findViewById(R.id.wrapper_hide_completed);
        wrapperHideNotCompleted = view.findViewById(R.id.wrapper_hide_not_completed);
        wrapperHideEnded = view.findViewById(R.id.wrapper_hide_ended);
        wrapperHideAiring = view.findViewById(R.id.wrapper_hide_airing);
        wrapperHideNoEpisodesLeft = view.findViewById(R.id.wrapper_hide_no_episodes_left);
        wrapperHideWatched = view.findViewById(R.id.wrapper_hide_watched);
        wrapperHideRated = view.findViewById(R.id.wrapper_hide_rated);
        wrapperHideCollected = view.findViewById(R.id.wrapper_hide_collected);
        wrapperHideUncollected = view.findViewById(R.id.wrapper_hide_uncollected);
        cbHideCompleted = (CheckBox) view.findViewById(R.id.cb_hide_completed);
        cbHideNotCompleted = (CheckBox) view.findViewById(R.id.cb_hide_not_completed);
        cbHideEnded = (CheckBox) view.findViewById(R.id.cb_hide_ended);
        cbHideAiring = (CheckBox) view.findViewById(R.id.cb_hide_airing);
        cbHideNoEpisodesLeft = (CheckBox) view.findViewById(R.id.cb_hide_no_episodes_left);
        cbHideWatched = (CheckBox) view.findViewById(R.id.cb_hide_watched);
        cbHideRated = (CheckBox) view.findViewById(R.id.cb_hide_rated);
        cbHideCollected = (CheckBox) view.findViewById(R.id.cb_hide_collected);
        cbHideUncollected = (CheckBox) view.findViewById(R.id.cb_hide_uncollected);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilterDrawer();
            }
        });
        // The AMOLED theme uses pure black for the list and drawer; other themes resolve the card
        // background colour from the current theme attribute.
        if (PreferenceUtils.isAmoledTheme(this.activity)) {
            recyclerView.setBackgroundColor(Color.BLACK);
            filterDrawer.setBackgroundColor(Color.BLACK);
        } else {
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this.activity, SeriesMateApp.resolveThemeAttribute(this.activity, R.attr.cardViewBackgroundColor)));
            filterDrawer.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this.activity, SeriesMateApp.resolveThemeAttribute(this.activity, R.attr.cardViewBackgroundColor)));
        }

        if (recyclerView instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) recyclerView).setPopupBgColor(ThemeColorUtils.getPrimaryColor(this.activity));
            ((FastScrollRecyclerView) recyclerView).setThumbColor(ThemeColorUtils.getPrimaryColor(this.activity));
        }

        // Adds 80 dp of bottom padding only when the watchlist is hosted in MainActivity; other
        // hosts keep the layout's padding.
        if (dataSource == ListSource.WATCHLIST && this.activity instanceof MainActivity) {
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    (int) UiUtils.dpToPx(this.activity, 80.0F)
            );
        }
        this.recyclerView.setHasFixedSize(true);
        // Starts with one column; adapter.updateColumnCount sets the real span count for the
        // current item type a few lines below.
        this.layoutManager = new CustomGridLayoutManager(this.activity, 1);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // The adapter's refresh callback reloads through loadItems, so adapter-started reloads
        // follow the same presenter path as every other load.
        adapter = new RecyclerViewAllItemsAdapter(this.activity, this.recyclerView, layoutManager, realm, new RefreshCallback() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });

        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addOnScrollListener(scrollListener);

        // A slug means a user list: the adapter gets the slug as a filter and shows dates and, if
        // requested, numbers. Other sources hide dates.
        if (!TextUtils.isEmpty(slug)) {
            adapter.setFilter(slug);
            adapter.setNumbered(displayNumbers);
            adapter.setShowDates(true);
        } else {
            adapter.setShowDates(false);
        }
        // Archive lists let the user select items; appendItems and setItems also refresh the
        // options menu for this source.
        if (this.dataSource == ListSource.ARCHIVE) {
            adapter.setSelectionMode(true);
        }
        adapter.updateColumnCount(getItemViewType());
        // Sticky section headers are drawn by an item decoration that caches header views.
        final com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration headersDecor = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        // Clears the decoration's header cache whenever the whole dataset changes, so headers for
        // removed or reordered rows are not drawn from the cache.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(this.activity));

        this.filterWrapper = (LinearLayout) view.findViewById(R.id.filter_wrapper);
        this.filterScrollView = (HorizontalScrollView) view.findViewById(R.id.sv_filter_wrapper);
        // Builds the tab row from filterTypes and filterType, which are both set before setupViews
        // runs.
        populateFilterTabs();

        // Custom lists may get a description header; setupCustomList needs the adapter and layout
        // manager created above.
        if (dataSource == ListSource.CUSTOM_LISTS) {
            setupCustomList();
        }
    }

    /**
     * Shows the watched, rated, collected and uncollected checkboxes and hides the five
     * progress-related ones; all nine wrappers are set, so earlier visibility does not matter.
     */
    private void showCollectionFilters() {
        wrapperHideCompleted.setVisibility(View.GONE);
        wrapperHideNotCompleted.setVisibility(View.GONE);
        wrapperHideEnded.setVisibility(View.GONE);
        wrapperHideAiring.setVisibility(View.GONE);
        wrapperHideNoEpisodesLeft.setVisibility(View.GONE);
        wrapperHideWatched.setVisibility(View.VISIBLE);
        wrapperHideRated.setVisibility(View.VISIBLE);
        wrapperHideCollected.setVisibility(View.VISIBLE);
        wrapperHideUncollected.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the five progress-related checkboxes plus rated and hides watched, collected and
     * uncollected; like showCollectionFilters it sets all nine wrappers.
     */
    private void showWatchFilters() {
        wrapperHideCompleted.setVisibility(View.VISIBLE);
        wrapperHideNotCompleted.setVisibility(View.VISIBLE);
        wrapperHideEnded.setVisibility(View.VISIBLE);
        wrapperHideAiring.setVisibility(View.VISIBLE);
        wrapperHideNoEpisodesLeft.setVisibility(View.VISIBLE);
        wrapperHideWatched.setVisibility(View.GONE);
        wrapperHideRated.setVisibility(View.VISIBLE);
        wrapperHideCollected.setVisibility(View.GONE);
        wrapperHideUncollected.setVisibility(View.GONE);
    }

    /**
     * Adds a one-time header holding the list description. It does nothing when the description is
     * empty or a header already exists, so calling it again does not add a second header.
     */
    private void setupCustomList() {
        if (!TextUtils.isEmpty(description) && adapter.getHeader() == null) {
            GridLayoutManager gridManager = layoutManager;
            if (gridManager != null) {
                // Makes the header row span the full grid width while every other row takes one
                // column; with 3 columns, position 0 (the header) gets span 3 and the rest get 1.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.isHeaderPosition(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
            adapter.setHeader(new TextContent(description));
            // Clicking the header card opens the list details screen, passing the title and
            // description, with the card's details view as a shared element for the transition.
            adapter.setItemClickListener(new RecyclerViewAllItemsAdapter.ItemClickListener() {
                @Override
                public void onClick2(final View card) {
                    // The intent is built only in onReady, after the InjectorHolder has finished
                    // its setup for this activity.
                    InjectorHolder.getInstance().run(activity, new InjectorCallback() {
                        @Override
                        public void onReady() {
                            Intent intent = new Intent(activity, ListDetailsActivity.class);
                            intent.putExtra("description", description);
                            intent.putExtra("title", title);
                            List<Pair<View, String>> sharedElements = new ArrayList<>();
                            sharedElements.add(Pair.create(card.findViewById(R.id.content_view_details), activity.getString(R.string.transition_card)));
                            UiUtils.startActivityWithTransition(activity, intent, Values.INVALID_ID, sharedElements);
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the stored flags into the checkboxes. Eight boxes show the inverse of their flag,
     * while cbHideNoEpisodesLeft shows isDismissed directly; each click listener in
     * setupFilterPanel writes back with the same inversion, so both sides must change together.
     */
    private void syncFilterCheckboxes() {
        cbHideCompleted.setChecked(!filters.isVisible());
        cbHideNotCompleted.setChecked(!filters.isPinned());
        cbHideEnded.setChecked(!filters.isSynced());
        cbHideAiring.setChecked(!filters.isCollected());
        cbHideNoEpisodesLeft.setChecked(filters.isDismissed());

        cbHideWatched.setChecked(!filters.isNotifications());
        cbHideRated.setChecked(!filters.isWatched());
        cbHideCollected.setChecked(!filters.isCheckedIn());
        cbHideUncollected.setChecked(!filters.isSubscribed());
    }

    /**
     * Rebuilds the drawer contents from the current filters each time the drawer opens: sort
     * options, sort direction, checkbox visibility and state, and the search box. It returns
     * without changes if the view, activity or filters record is not usable.
     */
    private void setupFilterPanel() {
        if (view == null) return;
        if (activity == null) return;
        if (!filters.isValid()) return;
        final Spinner sortBy = (Spinner) view.findViewById(R.id.spinner_sort_by);
        final View sortDirection = view.findViewById(R.id.iv_sorting_direction);
        final EditText filter = (EditText) view.findViewById(R.id.et_filter);
        final View clearFilter = view.findViewById(R.id.iv_clear_filter);

        // Progress uses a different sort list for the collected tab than for the watched tab,
        // calendar has its own list, and every other source uses the default list.
        int sortingOptionsResId = R.array.sorting_options_default;
        switch (dataSource) {
            case PROGRESS:
                sortingOptionsResId = filterType == FilterType.COLLECTED ? R.array.sorting_options_progress_collected : R.array.sorting_options_progress_watched;
                break;
            case CALENDAR:
                sortingOptionsResId = R.array.sorting_options_calendar;
                break;
            default:
                break;
        }
        ArrayAdapter<CharSequence> sortByAdapter = ArrayAdapter.createFromResource(this.activity, sortingOptionsResId, android.R.layout.simple_spinner_item);
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBy.setAdapter(sortByAdapter);

        // The spinner index comes from the first non-zero sort key, tried in the order title,
        // count, rating, sortIndex, progress, position, total. Example: title 0 and count -1 gives
        // index 1. If every key is 0 the index stays 0.
        int selected = 0;
        if (filters.getTitle() != 0) {
            selected = 0;
        } else if (filters.getCount() != 0) {
            selected = 1;
        } else if (filters.getRating() != 0) {
            selected = 2;
        } else if (filters.getSortIndex() != 0) {
            selected = 3;
        } else if (filters.getProgress() != 0) {
            selected = 4;
        } else if (filters.getPosition() != 0) {
            selected = 5;
        } else if (filters.getTotal() != 0) {
            selected = 6;
        }

        // A stored key can point past the end of a shorter option list; in that case the spinner
        // is left alone and sortPosition is recorded as 0.
        if (selected < sortBy.getCount()) {
            sortBy.setSelection(selected);
        } else {
            selected = 0;
        }
        sortPosition = selected;
        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // The spinner calls onItemSelected for its starting selection too; because
                // sortPosition already matches that index, the callback returns without writing or
                // reloading.
                if (sortPosition == position) {
                    return;
                }
                sortPosition = position;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // reset clears the sort keys first, so only the key chosen below is
                        // non-zero. Each key's sign is its direction, and every option starts at
                        // -1 except title, which starts at 1.
                        filters.reset();
                        switch (position) {
                            default:
                                break;
                            case 0:
                                // On the calendar, option 0 sorts by sortIndex instead of title,
                                // matching the calendar's separate option list.
                                if (dataSource == ListSource.CALENDAR) {
                                    filters.setSortIndex(-1);
                                } else {
                                    filters.setTitle(1);
                                }
                                break;
                            case 1:
                                filters.setCount(-1);
                                break;
                            case 2:
                                filters.setRating(-1);
                                break;
                            case 3:
                                filters.setSortIndex(-1);
                                break;
                            case 4:
                                filters.setProgress(-1);
                                break;
                            case 5:
                                filters.setPosition(-1);
                                break;
                            case 6:
                                filters.setTotal(-1);
                                break;
                        }
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Reverses the current sort by spinning the icon once and negating the first non-zero key,
        // checked in the same order used to pick the spinner index. Example: count -1 becomes 1.
        // If all keys are 0 nothing changes, but the list still reloads from page 1.
        sortDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setRotation(0.0F);
                ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view);
                viewPropertyAnimatorCompat.rotation(360.0F);
                viewPropertyAnimatorCompat.setDuration(250L);
                viewPropertyAnimatorCompat.setInterpolator(new AccelerateInterpolator());

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                            if (filters.getTitle() != 0) {
                                filters.setTitle(filters.getTitle() * -1);
                            } else if (filters.getCount() != 0) {
                                filters.setCount(filters.getCount() * -1);
                            } else if (filters.getRating() != 0) {
                                filters.setRating(filters.getRating() * -1);
                            } else if (filters.getSortIndex() != 0) {
                                filters.setSortIndex(filters.getSortIndex() * -1);
                            } else if (filters.getProgress() != 0) {
                                filters.setProgress(filters.getProgress() * -1);
                            } else if (filters.getPosition() != 0) {
                                filters.setPosition(filters.getPosition() * -1);
                            } else if (filters.getTotal() != 0) {
                                filters.setTotal(filters.getTotal() * -1);
                        }
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });

        // Show all puts every stored flag back to its default, then refreshes the checkboxes so
        // they match before reloading.
        wrapperShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.resetDefaults();
                    }
                });
                syncFilterCheckboxes();
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });

        wrapperHideCompleted.setVisibility(View.GONE);
        wrapperHideNotCompleted.setVisibility(View.GONE);
        wrapperHideEnded.setVisibility(View.GONE);
        wrapperHideAiring.setVisibility(View.GONE);
        wrapperHideNoEpisodesLeft.setVisibility(View.GONE);
        wrapperHideWatched.setVisibility(View.GONE);
        wrapperHideRated.setVisibility(View.VISIBLE);
        wrapperHideCollected.setVisibility(View.GONE);
        wrapperHideUncollected.setVisibility(View.GONE);
        // Picks which checkboxes apply: progress always gets the watch set, the calendar the
        // collection set, and any other source gets the collection set unless there is no tab or
        // the shows tab is active.
        switch (this.dataSource) {
            case PROGRESS:
                showWatchFilters();
                break;
            case CALENDAR:
                showCollectionFilters();
                break;
            default:
                if (filterType != null && filterType != FilterType.SHOWS) {
                    showCollectionFilters();
                } else {
                    showWatchFilters();
                }
                break;
        }

        // Must run after the visibility setup and before the listeners are attached, so the boxes
        // show the stored state.
        syncFilterCheckboxes();

        // Each checkbox listener writes its flag using the same mapping as syncFilterCheckboxes,
        // then reloads from page 1 with reloadPending set.
        cbHideCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setVisible(!cbHideCompleted.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideNotCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setPinned(!cbHideNotCompleted.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideEnded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setSynced(!cbHideEnded.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideAiring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setCollected(!cbHideAiring.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideNoEpisodesLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setDismissed(cbHideNoEpisodesLeft.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideWatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setNotifications(!cbHideWatched.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideRated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setWatched(!cbHideRated.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideCollected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setCheckedIn(!cbHideCollected.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });
        cbHideUncollected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        filters.setSubscribed(!cbHideUncollected.isChecked());
                    }
                });
                page = 1;
                reloadPending = true;
                loadItems();
            }
        });

        clearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setText("");
            }
        });
        // Stores the search box text on every edit and reloads straight away, so each keystroke
        // triggers a new loadSection call.
        filter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            filters.setSearchText(editable.toString());
                        }
                    });
                    loadItems();
            }
        });
    }

    /**
     * Finds or creates the ShowPreferences record for this page and keeps it in filters. It must
     * run after setupFilterTypes, since it uses filterType to label a new record and may replace
     * filterType from an existing one.
     */
    private void loadOrCreateFilter() {
        final String pageName;
        switch (dataSource) {
            case PROGRESS:
                pageName = "progress";
                break;
            case HISTORY:
                pageName = "history";
                break;
            case COLLECTION:
                pageName = "collection";
                break;
            case RATINGS:
                pageName = "ratings";
                break;
            case WATCHLIST:
                // The watchlist keeps separate settings depending on whether it is shown inside
                // MainActivity or elsewhere.
                pageName = activity instanceof MainActivity ? "watchlist_main" : "watchlist";
                break;
            case CALENDAR:
                pageName = "calendar";
                break;
            // All browse and search sources share one record under the key "search".
            case SEARCH_SHOWS:
            case RECOMMENDED:
            case TRENDING:
            case POPULAR:
            case ANTICIPATED:
                pageName = "search";
                break;
            default:
                pageName = "dafaultPage";
                break;
        }
        RealmQuery<ShowPreferences> filtersQuery = realm.where(ShowPreferences.class);
        filtersQuery.equalTo("pageName", pageName);
        filters = filtersQuery.findFirst();
        // If no record exists yet, per-source defaults are built here: an archived flag and one
        // starting sort key whose sign is its direction. For example, history sorts by count -1,
        // while the collection sorts by count 1.
        if (filters == null) {
            filters = new ShowPreferences();
            filters.setLabel(pageName);
            // The tab is stored by its localized label, which fromLabel turns back into a
            // FilterType when the record is read again.
            if (filterType != null) {
                filters.setName(activity.getString(filterType.getLabelResId()));
            }
            switch (dataSource) {
                case PROGRESS:
                    filters.setArchived(true);
                    filters.setProgress(-1);
                    filters.setVisible(false);
                    break;
                case HISTORY:
                    filters.setArchived(true);
                    filters.setCount(-1);
                    break;
                case COLLECTION:
                    filters.setArchived(true);
                    filters.setCount(1);
                    break;
                case RATINGS:
                    filters.setArchived(true);
                    filters.setRating(-1);
                    break;
                case WATCHLIST:
                    if (!(activity instanceof MainActivity)) {
                        filters.setArchived(true);
                    }
                    filters.setTitle(1);
                    break;
                case CALENDAR:
                    filters.setArchived(true);
                    filters.setSortIndex(1);
                    break;
                default:
                    filters.setTitle(1);
                    filters.setArchived(false);
                    break;
            }

            // Replaces the unmanaged object with the managed copy Realm returns, so later setter
            // calls inside transactions change the stored record.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    filters = bgRealm.copyToRealmOrUpdate(filters);
                }
            });
        } else {
            // For an existing record, the saved tab label replaces the default tab. Labels that no
            // longer match any FilterType (fromLabel returns null) and any exception leave the
            // default chosen by setupFilterTypes in place. The default page key skips this step.
            try {
                if (!pageName.equalsIgnoreCase("dafaultPage")) {
                    FilterType tmpType = FilterType.fromLabel(activity, filters.getName());
                    if (tmpType != null) {
                        filterType = tmpType;
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Rebuilds the tab row from filterTypes, or hides the row when there are no tabs. Each tab is
     * one inflated text view whose selected state marks the active filterType.
     */
    private void populateFilterTabs() {
        if (filterTypes.isEmpty()) {
            filterWrapper.setVisibility(View.GONE);
            filterScrollView.setVisibility(View.GONE);
        } else {
            filterWrapper.removeAllViews();
            filterWrapper.setVisibility(View.VISIBLE);
            filterScrollView.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (FilterType filter : filterTypes) {
                // State lists are matched in order: the first entry matches any view that is not
                // selected, and the empty wildcard matches the rest, which means selected tabs.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{}
                };

                // Unselected tabs use the primary colour with alpha 200 of 255 on the white theme
                // or 30 on other themes; selected tabs use the full primary colour.
                int[] colors = new int[]{
                        androidx.core.graphics.ColorUtils.setAlphaComponent(ThemeColorUtils.getPrimaryColor(activity), PreferenceUtils.isWhiteTheme(activity) ? 200 : 30),
                        ThemeColorUtils.getPrimaryColor(activity)
                };
                ColorStateList myColorStateList = new ColorStateList(states, colors);
                final AppCompatTextView tab = (AppCompatTextView) layoutInflater.inflate(R.layout.top_filter, filterWrapper, false);
                ViewCompat.setBackgroundTintList(tab, myColorStateList);
                tab.setText(activity.getString(filter.getLabelResId()));
                tab.setSelected(filter == filterType);
                tab.setTypeface(tab.getTypeface(), tab.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                filterWrapper.addView(tab);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deselects every tab and makes its font normal before marking the clicked
                        // one, so exactly one tab looks active.
                        for (int i = 0; i < filterWrapper.getChildCount(); i++) {
                            View btn = filterWrapper.getChildAt(i);
                            btn.setSelected(false);
                            if (btn instanceof TextView) {
                                ((TextView) btn).setTypeface(Typeface.DEFAULT);
                            }
                        }

                        view.setSelected(true);
                        if (view instanceof TextView) {
                            ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
                        }

                        if (view instanceof TextView) {
                            String text = ((TextView) view).getText().toString();
                            // The clicked tab is mapped back to a FilterType through its label.
                            // The filter is changed, and the list reloaded, only when that gives a
                            // different, non-null type.
                            FilterType tmpType = FilterType.fromLabel(activity, text);
                            if (tmpType != filterType && tmpType != null) {
                                filterType = tmpType;

                                page = 1;
                                // Custom lists do not save the chosen tab; every other source
                                // saves its label so loadOrCreateFilter can bring it back later.
                                if (dataSource != ListSource.CUSTOM_LISTS) {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            filters.setName(activity.getString(filterType.getLabelResId()));
                                        }
                                    });
                                }
                                loadItems();
                                if (recyclerView != null) {
                                    // Posted so that scrolling to the top and changing the column
                                    // count for the new item type run after the current UI pass.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerView.scrollToPosition(0);
                                            if (adapter != null) {
                                                adapter.updateColumnCount(getItemViewType());
                                            }
                                            }
                                        });
                                    }
                                }
                            }
                        // Rebuilds the options menu after every tab click, even when the tab did
                        // not change.
                        activity.invalidateOptionsMenu();
                    }
                });
            }
        }
    }

    /**
     * Chooses the tabs for each source and its default tab. The calendar gets no tabs but uses
     * EPISODES, and the watchlist inside MainActivity gets no tabs. Sources not listed here keep
     * the current filterType, which is null on first use.
     */
    private void setupFilterTypes() {
        filterTypes.clear();
        switch (dataSource) {
            case PROGRESS:
                filterTypes.add(FilterType.WATCHED);
                filterTypes.add(FilterType.COLLECTED);
                filterType = FilterType.WATCHED;
                break;
            case HISTORY:
                filterTypes.add(FilterType.SHOWS);
                filterTypes.add(FilterType.EPISODES);
                filterType = FilterType.EPISODES;
                break;
            case COLLECTION:
                filterTypes.add(FilterType.SHOWS);
                filterTypes.add(FilterType.EPISODES);
                filterType = FilterType.SHOWS;
                break;
            case RATINGS:
                filterTypes.add(FilterType.SHOWS);
                filterTypes.add(FilterType.SEASONS);
                filterTypes.add(FilterType.EPISODES);
                filterType = FilterType.SHOWS;
                break;
            case WATCHLIST:
                if (!(activity instanceof MainActivity)) {
                    filterTypes.add(FilterType.SHOWS);
                    filterTypes.add(FilterType.SEASONS);
                    filterTypes.add(FilterType.EPISODES);
                    filterType = FilterType.SHOWS;
                }
                break;
            case CUSTOM_LISTS:
                filterTypes.add(FilterType.ALL);
                filterTypes.add(FilterType.SHOWS);
                filterTypes.add(FilterType.SEASONS);
                filterTypes.add(FilterType.EPISODES);
                filterTypes.add(FilterType.MOVIES);
                filterType = FilterType.ALL;
                break;
            case CALENDAR:
                filterType = FilterType.EPISODES;
                break;
            case ARCHIVE:
                filterTypes.add(FilterType.CALENDAR);
                filterTypes.add(FilterType.RECOMMENDATIONS);
                filterTypes.add(FilterType.WATCHED_PROGRESS);
                filterTypes.add(FilterType.COLLECTED_PROGRESS);
                filterType = FilterType.CALENDAR;
                break;
        }
    }

    /**
     * Public entry point that reloads from page 1 with reloadPending set.
     */
    public void resetAndLoad() {
        page = 1;
        reloadPending = true;
        loadItems();
    }

    /**
     * Stores the new query for getQuery and reloads from page 1.
     */
    public void search(String query) {
        page = 1;
        reloadPending = true;
        searchQuery = query;
        loadItems();
    }

    /**
     * Flips the stored archived flag, then updates the column count and redraws the adapter
     * without asking the presenter for data. It does nothing if there is no filters record or
     * Realm, or the record is not usable.
     */
    public void toggleFilterFlag() {
        ShowPreferences filters = this.filters;
        if (filters != null && realm != null && filters.isValid()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    filters.setArchived(!filters.isArchived());
                }
            });
            adapter.updateColumnCount(getItemViewType());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens or closes the right-hand filter drawer. Closing turns pager swiping back on and hides
     * the keyboard from the search box.
     */
    public void toggleFilterDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                NoSwipeViewPager pager = (NoSwipeViewPager) activity.findViewById(R.id.viewpager);
                if (pager != null) {
                    pager.setSwipeEnabled(true);
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(((EditText) view.findViewById(R.id.et_filter)).getWindowToken(), 0);
                }
            } else {
                // The panel is rebuilt before each opening so it shows the current stored filters;
                // pager swiping is turned off while the drawer is open.
                this.setupFilterPanel();
                drawerLayout.openDrawer(Gravity.END);
                NoSwipeViewPager pager = (NoSwipeViewPager) activity.findViewById(R.id.viewpager);
                if (pager != null) {
                    pager.setSwipeEnabled(false);
                }
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.refreshing = loading;
    }

    @Override
    public void setSortOption(SortOrder sortOrder) {
        sortBy = sortOrder;
        adapter.setSortOrder(sortOrder);
    }

    /**
     * Lets the presenter turn infinite scrolling on or off; reloadPending follows it so a later
     * pull-to-refresh restores the same state.
     */
    @Override
    public void setPaginated(boolean paginated) {
        reloadPending = paginated;
        autoLoadEnabled = paginated;
    }

    /**
     * Adds a further page to the adapter after passing it the current source, tab and filters, so
     * the new rows are shown with the active settings.
     */
    @Override
    public void appendItems(List<TraktItem> items) {
        if (adapter != null) {
            adapter.configure(dataSource, filterType, filters);
            adapter.appendItems(items);
            if (dataSource == ListSource.ARCHIVE && activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getQuery() {
        return searchQuery;
    }

    @Override
    public String getListSlug() {
        return slug;
    }

    @Override
    public FilterType getFilterType() {
        return filterType;
    }

    @Override
    public int getPage() {
        return page;
    }

    /**
     * Shows the total next to the tabs; it is skipped when there are no tabs. The text is built on
     * the main thread from the count and a singular or plural word. Example: count 1 on the
     * episodes tab gives "1 " plus the singular episode string, and count 7 gives "7 " plus the
     * episodes tab label.
     */
    @Override
    public void setTotalCount(int count) {
        itemCount = count;
        if (!filterTypes.isEmpty()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && numberItemsText != null) {
                        // With no active tab the count row is hidden even though the total was
                        // saved.
                        if (filterType != null) {
                            switch (filterType) {
                                case COMPLETED:
                                case WATCHED:
                                case COLLECTED:
                                case SHOWS:
                                    numberItemsText.setText(itemCount + " " + activity.getString(itemCount == 1 ? R.string.number_items_show_singular : R.string.top_filter_shows));
                                    break;
                                case SEASONS:
                                    numberItemsText.setText(itemCount + " " + activity.getString(itemCount == 1 ? R.string.number_items_season_singular : R.string.top_filter_seasons));
                                    break;
                                case EPISODES:
                                    numberItemsText.setText(itemCount + " " + activity.getString(itemCount == 1 ? R.string.number_items_episode_singular : R.string.top_filter_episodes));
                                    break;
                                default:
                                    numberItemsText.setText(itemCount + " " + activity.getString(itemCount == 1 ? R.string.number_items_singular : R.string.number_items_plural));
                                    break;
                            }
                            numberItemsWrapper.setVisibility(View.VISIBLE);
                        } else {
                            numberItemsWrapper.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets up in a fixed order: Realm, presenter, arguments, tabs, stored settings, views,
     * auto-load. The first load is delayed by the app's animation duration; nothing happens if
     * there is no activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            realm = Realm.getDefaultInstance();
            presenter = new ItemsPresenter(activity, this, realm);
            readArguments(getArguments());
            setupFilterTypes();
            loadOrCreateFilter();
            setupViews();
            enableAutoLoad();
            ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadItems();
                }
            }, AppConstants.animationDuration);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.trakt_items_layout, container, false);
    }

    /**
     * Closes the Realm opened in onActivityCreated; the adapter, presenter and filters record all
     * use that instance, so none of them should touch Realm after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * The presenter handles the change first and returns true if it did. Otherwise, watchlist or
     * rating changes only redraw the existing rows, and only on browse and search sources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataSourceEvent event) {
        if (presenter != null && presenter.refreshForChange(event)) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (event.dataSource == Values.DATASOURCE.WATCHLIST || event.dataSource == Values.DATASOURCE.RATED) {
            if (getCategory() == ListSource.TRENDING
                    || getCategory() == ListSource.POPULAR
                    || getCategory() == ListSource.ANTICIPATED
                    || getCategory() == ListSource.RECOMMENDED
                    || getCategory() == ListSource.SEARCH_SHOWS) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pull-to-refresh reloads from page 1, restores auto-load from reloadPending and restarts the
     * background sync.
     */
    @Override
    public void onRefresh() {
        page = 1;
        autoLoadEnabled = reloadPending;
        loadItems();
        TraktUpdaterManager.getInstance().restartSync();
    }
    /**
     * Updates the list and no-results visibility after the presenter's loading state changes.
     * While loading, an empty list is hidden and the no-results view stays off; once loading ends,
     * an empty list shows the source's no-results message.
     */
    @Override
    public void clearItems() {
        if (refreshing) {
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            noResultsWrapper.setVisibility(View.GONE);
            // The spinner state is posted to the refresh layout, so the value of refreshing is
            // read when the post runs, not when clearItems is called.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        } else {
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                noResultsText.setText(UiUtils.getNoResultsMessage(dataSource));
                noResultsWrapper.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.VISIBLE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(refreshing);
                    }
                });
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noResultsWrapper.setVisibility(View.GONE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(refreshing);
                    }
                });
            }
        }
    }

    @Override
    public ListSource getCategory() {
        return dataSource;
    }

    /**
     * The presenter maps the active tab to an item type, which sets the adapter's column count;
     * before the presenter exists SHOW is used.
     */
    public Values.ITEM getItemViewType() {
        if (presenter != null) {
            return presenter.toItemType(filterType);
        }
        return Values.ITEM.SHOW;
    }

    /**
     * Replaces the adapter contents with the current settings. It jumps to today only when the
     * adapter was empty before, so a reload of a list that is already shown keeps its position.
     */
    @Override
    public void setItems(List<TraktItem> items) {
        if (adapter != null) {
            adapter.configure(dataSource, filterType, filters);
            int oldItemCount = adapter.getItemCount();
            adapter.setItems(items);
            if (oldItemCount == 0) {
                scrollToToday();
            }
            if (dataSource == ListSource.ARCHIVE && activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Counts only list items as the adapter reports them, which can differ from the adapter's
     * getItemCount used elsewhere in this class.
     */
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getListItemCount();
        }
        return 0;
    }

    public List<TraktItem> getItems() {
        if (adapter != null) {
            return adapter.getListItems();
        }
        return new ArrayList<>();
    }

    public boolean isFilterDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(Gravity.END);
        }
        return false;
    }

    /**
     * Passes the current settings to the adapter again and refreshes the empty and loading views
     * without reloading data.
     */
    @Override
    public void notifyDataChanged() {
        adapter.configure(dataSource, filterType, filters);
        clearItems();
    }

    /**
     * On the calendar, scrolls to the first episode that airs after a cutoff of yesterday with
     * hour and minute set to zero. Example: at 14:35:20 on the 10th the cutoff is 00:00:20 on the
     * 9th. Episodes with no air time (timestamp 0) are skipped, and an exception on any row skips
     * only that row.
     */
    public void scrollToToday() {
        if (dataSource == ListSource.CALENDAR) {
            DateTime today = new DateTime()
                    .withHourOfDay(0)
                    .withMinuteOfHour(0)
                    .minusDays(1);

            for (int i = 0; i < adapter.getItemCount(); i++) {
                TraktItem item = adapter.getItem(i).getItem();
                try {
                    if (item instanceof Episode) {
                        if (((Episode) item).getFirstAiredTimeStamp() != 0L && new DateTime(((Episode) item).getFirstAiredTimeStamp()).isAfter(today)) {
                            final int position = i;
                            // The scroll is posted so it runs after the adapter has laid out the
                            // rows it was just given; the loop stops at the first match.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    layoutManager.scrollToPositionWithOffset(position, 0);
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public ShowPreferences getUserSettings() {
        return filters;
    }

    /**
     * Every load goes through here. The presenter call is run on the main thread so background
     * callers can use it, and it does nothing until the presenter exists.
     */
    public void loadItems() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.loadSection(dataSource, filterType);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        if (adapter != null) {
            adapter.onItemsChanged(event);
        }
    }

    /**
     * The adapter updates the show first, then the presenter refreshes the episode for the same
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressDataEvent event) {
        if (adapter != null) {
            adapter.onShowChanged(event);
            presenter.refreshEpisode(event);
        }
    }

    /**
     * Resets the column count to match the current tab's item type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearEvent event) {
        if (adapter != null) {
            adapter.updateColumnCount(getItemViewType());
        }
    }

    /**
     * Reloads the calendar once a sync reports completion; other sources ignore this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemEvent event) {
        if (event.item == TraktUpdaterManager.SyncStatus.COMPLETE && dataSource == ListSource.CALENDAR) {
            loadItems();
        }
    }

    /**
     * Top tab kinds. Each one holds the string resource of its label, and that label is also the
     * form stored in ShowPreferences.
     */
    public enum FilterType {
        WATCHED(R.string.top_filter_watched),
        COLLECTED(R.string.top_filter_collected),
        ALL(R.string.top_filter_all),
        COMPLETED(R.string.top_filter_completed),
        SHOWS(R.string.top_filter_shows),
        SEASONS(R.string.top_filter_seasons),
        EPISODES(R.string.top_filter_episodes),
        MOVIES(R.string.top_filter_movies),
        WATCHED_PROGRESS(R.string.top_filter_watched_progress),
        COLLECTED_PROGRESS(R.string.top_filter_collected_progress),
        CALENDAR(R.string.top_filter_calendar),
        RECOMMENDATIONS(R.string.top_filter_recommendations);

        private int labelResId;

        FilterType(int resId) {
            labelResId = resId;
        }

        /**
         * Returns the label resource, or 0 if the stored id is not positive.
         */
        public int getLabelResId() {
            if (labelResId > 0) {
                return labelResId;
            }

            return 0;
        }

        /**
         * Reverse lookup from a localized label, trying each tab's string in turn and returning
         * the first match, or null if none matches. Because it compares translated text, a label
         * saved under another app language comes back as null.
         */
        public static FilterType fromLabel(Context activity, String label) {
            if (activity.getString(R.string.top_filter_watched).equals(label)) {
                return FilterType.WATCHED;
            } else if (activity.getString(R.string.top_filter_collected).equals(label)) {
                return FilterType.COLLECTED;
            } else if (activity.getString(R.string.top_filter_all).equals(label)) {
                return FilterType.ALL;
            } else if (activity.getString(R.string.top_filter_completed).equals(label)) {
                return FilterType.COMPLETED;
            } else if (activity.getString(R.string.top_filter_shows).equals(label)) {
                return FilterType.SHOWS;
            } else if (activity.getString(R.string.top_filter_seasons).equals(label)) {
                return FilterType.SEASONS;
            } else if (activity.getString(R.string.top_filter_episodes).equals(label)) {
                return FilterType.EPISODES;
            } else if (activity.getString(R.string.top_filter_movies).equals(label)) {
                return FilterType.MOVIES;
            } else if (activity.getString(R.string.top_filter_watched_progress).equals(label)) {
                return FilterType.WATCHED_PROGRESS;
            } else if (activity.getString(R.string.top_filter_collected_progress).equals(label)) {
                return FilterType.COLLECTED_PROGRESS;
            } else if (activity.getString(R.string.top_filter_calendar).equals(label)) {
                return FilterType.CALENDAR;
            } else if (activity.getString(R.string.top_filter_recommendations).equals(label)) {
                return FilterType.RECOMMENDATIONS;
            }
            return null;
        }
    }

    /**
     * Which list the fragment shows. It decides the stored-settings key, default sorting, tabs,
     * filter checkboxes and several display options.
     */
    public enum ListSource {
        TRENDING,
        POPULAR,
        ANTICIPATED,
        RECOMMENDED,
        WATCHLIST,
        HISTORY,
        PROGRESS,
        COLLECTION,
        RATINGS,
        HIDDEN,
        CALENDAR,
        CUSTOM_LISTS,
        TV,
        MOVIES,
        SEARCH_SHOWS,
        ARCHIVE
    }

    /**
     * Sort orders the presenter can hand to the adapter through setSortOption; NONE is the
     * starting value.
     */
    public enum SortOrder {
        NAME,
        RELEASE_DATE,
        RATING,
        ADDED,
        RECENTLY_WATCHED,
        COMPLETED,
        MOST_LEFT,
        CREW,
        NONE
    }
}
