/*
 * Shows a RecyclerView list of Trakt shows, seasons, episodes and movies, with an optional header
 * row on top and sticky group headers. setItems, setItemsForShow and appendItems feed addItems,
 * which swaps each TraktItem for its managed Realm copy and wraps it in a BaseMediaAdapter row
 * through createItemHolder. normalizeItems then drops untitled rows and pads groups with
 * placeholder rows so each group starts on a new grid row. getSortKey gives each row a group key,
 * which getHeaderId and bindHeader both use. The category, filter, sort and flag setters should be
 * called before items load, because rows copy those values when they are created.
 */
package com.dordabex.seriesmate.adapters;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ShowPreferences;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.components.TextContent;
import com.dordabex.seriesmate.event.ProgressDataEvent;
import com.dordabex.seriesmate.event.ProgressUpdateEvent;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

/**
 * Also acts as the timehop sticky-headers adapter: getHeaderId groups positions,
 * onCreateHeaderViewHolder and onBindHeaderViewHolder draw a group's header, and getNumColumns
 * reports the row width used for the grouping.
 */
public class RecyclerViewAllItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private androidx.fragment.app.FragmentActivity activity;
    private RecyclerView recyclerView;
    private RefreshCallback callbacks;
    /**
     * One wrapper per visible row; index 0 may hold a HeaderItem. CopyOnWriteArrayList iterators
     * work on a snapshot, so the loops in countSelected and similar methods do not throw if rows
     * are added or removed during iteration.
     */
    private CopyOnWriteArrayList<BaseMediaAdapter> items = new CopyOnWriteArrayList<>();
    /**
     * Group headers and padding are only active when this is valid and either archived or the
     * category is PROGRESS, and the sort order is not NONE.
     */
    private ShowPreferences dataSource;
    private TraktItemsFragment.FilterType contentType;
    private TraktItemsFragment.ListSource category;
    /**
     * Handed to each row only when addItems creates it, so setFilter affects only rows created
     * afterwards.
     */
    private String filterText;
    /**
     * When non-null, addItems keeps a HeaderItem at index 0, and getHeaderId and getItemViewType
     * treat position 0 as that header.
     */
    private TextContent header;
    /**
     * NONE turns off group headers and padding in both normalizeItems and
     * onCreateHeaderViewHolder.
     */
    private TraktItemsFragment.SortOrder sortOrder = TraktItemsFragment.SortOrder.NONE;
    /**
     * When true, tapping a row toggles its visible flag, which countSelected and getSelectedItems
     * read as "selected", instead of opening the item.
     */
    private boolean selectionMode;
    private boolean showDates;
    /**
     * When true, addItems numbers rows 1-based by their index in the incoming list.
     */
    private boolean numbered;
    /**
     * Row width for padding and header ids. It stays 1 until updateColumnCount runs. It is used as
     * a divisor, so it must stay above zero.
     */
    private int columnCount = 1;
    private boolean isScrolling = false;
    private RecyclerView.LayoutManager layoutManager;
    private ItemClickListener itemClickListener;
    private Realm realm;
    /**
     * Tracks whether the list is moving, so rows can skip fetching while scrolling.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any non-idle state counts as scrolling; onBindViewHolder() passes this flag to setSkipFetch.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = true;

            } else {
                // The flag is cleared before notifyDataSetChanged() runs, so anything bound from notifyDataSetChanged() sees isScrolling
                // as false.
                isScrolling = false;
                // Rebinds every row once scrolling stops, so rows bound with skipFetch set get
                // bound again with it cleared.
                notifyDataSetChanged();
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Registers the scroll listener on the given RecyclerView. The layout manager is kept so
     * updateColumnCount can change its span count.
     */
    public RecyclerViewAllItemsAdapter(androidx.fragment.app.FragmentActivity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, Realm realm, RefreshCallback callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
        this.realm = realm;
        this.layoutManager = layoutManager;
        // Only removals animate (250 ms). Changes, adds and moves take effect at once, so the
        // frequent notifyDataSetChanged and notifyItemChanged calls show no animation.
        if (this.recyclerView.getItemAnimator() != null) {
            this.recyclerView.getItemAnimator().setChangeDuration(0);
            this.recyclerView.getItemAnimator().setAddDuration(0);
            this.recyclerView.getItemAnimator().setRemoveDuration(250);
            this.recyclerView.getItemAnimator().setMoveDuration(0);
        }
    }

    /**
     * Appends one row per input item, then normalizes, restores the header and refreshes the view.
     * The number is set from the input index, so skipped items still use up a number: for [A,
     * invalid B, C], A gets 1 and C gets 3.
     */
    private synchronized void addItems(Show parent, CopyOnWriteArrayList<TraktItem> items1) {

        if (items1 != null) {
            for (int index = 0; index < items1.size(); index++) {
                TraktItem traktItem = items1.get(index);
                // The managed copy may be null. createItemHolder then matches no type and returns
                // null, so the item is skipped.
                TraktItem fullItem = DatabaseManager.getInstance().getManagedItem(realm, traktItem);
                if (numbered) {
                    if (fullItem != null)
                        fullItem.setItemNumber(index + 1);
                }
                // A null wrapper means the item was filtered out or invalid; it gets no row.
                BaseMediaAdapter item = createItemHolder(activity, callbacks, realm, parent, fullItem);

                if (item != null) {
                    item.setStores(category, contentType);
                    item.setFilter(filterText);
                    item.setShowNumber(numbered);
                    item.setHighlighted(showDates);
                    items.add(item);
                }
            }
        }

        // Padding positions are computed before the header is inserted at index 0.
        normalizeItems();
        if (header != null) {
            // The check on index 0 stops appendItems from adding a second header. replaceItems
            // clears the list first, so the header is added again there.
            if (items.isEmpty() || !(items.get(0) instanceof HeaderItem)) {
                items.add(0, new HeaderItem(activity, null, this, recyclerView, new Show(), realm, header, itemClickListener));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The first switch, on sortOrder, fills and returns for every order except ADDED. ADDED falls
     * through to the second switch, which picks a date by category. Any exception hides the title
     * and subtitle.
     */
    private void bindHeader(final HeaderViewHolder holder, BaseMediaAdapter item) {
        TraktItem traktItem = item.getItem();
        if (traktItem == null) {
            return;
        }

        DateTime dateTime = null;
        try {
            // Holders are reused, so the days-left view is hidden first; only calendar episodes
            // show it again.
            if (holder.daysLeftView != null){
                holder.daysLeftView.setVisibility(View.GONE);
            }
            switch (sortOrder) {
                case NAME:
                    String header = UiUtils.stripLeadingArticle(activity, traktItem.getTitle());
                    if (!TextUtils.isEmpty(header)) {
                        // Shows the first character of the stripped title, the same character
                        // getSortKey returns as the NAME group key.
                        holder.titleView.setText(header.subSequence(0, 1));
                        holder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                    holder.subtitleView.setVisibility(View.GONE);
                    return;

                case ADDED:
                    break;

                case RATING:
                    holder.titleView.setVisibility(View.VISIBLE);
                    // A rating of zero or less shows the "not rated" text. Otherwise the rating
                    // number is shown.
                    if (traktItem.getUserRating() <= 0) {
                        holder.titleView.setText(activity.getString(R.string.notRated));
                    } else {
                        holder.titleView.setText(Integer.toString(traktItem.getUserRating()));
                    }

                    holder.subtitleView.setVisibility(View.GONE);
                    return;

                case RELEASE_DATE:
                    try {
                        // Shows and seasons are grouped by year, so only the year is shown.
                        if (contentType == TraktItemsFragment.FilterType.SHOWS || contentType == TraktItemsFragment.FilterType.SEASONS) {
                            holder.titleView.setVisibility(View.VISIBLE);
                            holder.subtitleView.setVisibility(View.GONE);
                            holder.titleView.setText(String.valueOf(traktItem.getYear()));
                        }  else if (contentType == TraktItemsFragment.FilterType.EPISODES && traktItem instanceof Episode) {
                            // A zero timestamp means no air date. Both views are hidden, matching
                            // getSortKey's key of 0 for such episodes.
                            if (((Episode) traktItem).getFirstAiredTimeStamp() == 0) {
                                holder.titleView.setVisibility(View.GONE);
                                holder.subtitleView.setVisibility(View.GONE);
                            } else {

                                dateTime = null;
                                // EpisodeAdapter rows pass their show to getAirDateTime; any other
                                // row passes null.
                                if (item instanceof EpisodeAdapter) {
                                    dateTime = DateTimeUtils.getAirDateTime(((EpisodeAdapter) item).getShow(), ((Episode) traktItem).getFirstAiredTimeStamp());
                                } else {
                                    dateTime = DateTimeUtils.getAirDateTime(null, ((Episode) traktItem).getFirstAiredTimeStamp());
                                }
                                holder.titleView.setVisibility(View.VISIBLE);
                                holder.subtitleView.setVisibility(View.VISIBLE);
                                String month = UiUtils.getMonthName(dateTime);

                                // In the calendar, the title is the weekday text, ", ", the day
                                // number and the month name, with no subtitle. Elsewhere the title
                                // is the day and month and the subtitle is the year.
                                if (category == TraktItemsFragment.ListSource.CALENDAR) {
                                    holder.titleView.setText(dateTime.dayOfWeek().getAsText(Locale.getDefault()) + ", " + Integer.toString(dateTime.getDayOfMonth()) + " " + month);
                                    holder.subtitleView.setVisibility(View.GONE);
                                } else {
                                    holder.titleView.setText(dateTime.getDayOfMonth() + " " + month);
                                    holder.subtitleView.setText(Integer.toString(dateTime.getYear()));
                                }
                                // Adds the relative day label in the calendar, or hides the view
                                // when the label is empty.
                                if (category == TraktItemsFragment.ListSource.CALENDAR && holder.daysLeftView != null) {
                                    String relativeDay = DateTimeUtils.getRelativeDayLabel(activity, dateTime);
                                    if (!TextUtils.isEmpty(relativeDay)) {
                                        holder.daysLeftView.setText(relativeDay);
                                        holder.daysLeftView.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.daysLeftView.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }
                    } catch (Exception ignored) {
                        try {
                            holder.titleView.setVisibility(View.GONE);
                            holder.subtitleView.setVisibility(View.GONE);
                        } catch (Exception ignore) {

                        }
                    }
                    return;

                case CREW:
                    if (traktItem instanceof Show && ((Show) traktItem).isAsCrew()) {
                        holder.titleView.setText(activity.getString(R.string.crew_lable));
                        holder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                    holder.subtitleView.setVisibility(View.GONE);
                    return;

                case RECENTLY_WATCHED:
                case COMPLETED:
                case MOST_LEFT:
                    // These progress groups only get labels in the PROGRESS category.
                    if (category != TraktItemsFragment.ListSource.PROGRESS) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.subtitleView.setVisibility(View.GONE);
                        return;
                    }
                    // Only fully watched shows in the WATCHED filter get a label: "ended" for
                    // ended or canceled shows, "upcoming" otherwise. This matches getSortKey's
                    // keys 1 and 2; all other shows share key 0 with no label.
                    if (contentType == TraktItemsFragment.FilterType.WATCHED && traktItem instanceof Show && ((Show) traktItem).getPercentageWatched() == 100) {
                        holder.titleView.setVisibility(View.VISIBLE);
                        if ("ended".equalsIgnoreCase(((Show) traktItem).getStatus()) || "canceled".equalsIgnoreCase(((Show) traktItem).getStatus())) {
                            holder.titleView.setText(activity.getString(R.string.progress_ended));
                        } else {
                            holder.titleView.setText(activity.getString(R.string.progress_upcoming));
                        }

                    } else {
                        holder.titleView.setVisibility(View.GONE);
                    }
                    holder.subtitleView.setVisibility(View.GONE);
                    return;

                default:
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                    return;
            }
        } catch (Exception ignored) {
            return;
        }

        // Reached only for ADDED. Categories not listed leave dateTime null, so both views are
        // hidden.
        try {
            switch (category) {
                case RATINGS:
                    dateTime = traktItem.getRatedAt();
                    break;

                case WATCHLIST:
                case CUSTOM_LISTS:
                    dateTime = traktItem.getListedAt();
                    break;

                case HISTORY:
                    dateTime = traktItem.getLastWatchedAt();
                    break;

                case COLLECTION:
                    dateTime = traktItem.getCollectedAt();
                    break;
            }

            if (dateTime == null) {
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
                String month = UiUtils.getMonthName(dateTime);
                holder.titleView.setText(dateTime.getDayOfMonth() + " " + month);
                holder.subtitleView.setText(Integer.toString(dateTime.getYear()));
            }

        } catch (Exception ignored) {
            try {
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
            } catch (Exception ignore) {

            }
        }


    }

    /**
     * Rows with equal keys share a group header. NAME gives the character code of the first letter
     * ('B' gives 66). RATING gives the rating; RELEASE_DATE gives the year for shows and seasons.
     * CREW gives 1 or 0, and the progress orders give 0, 1 or 2. A null item or any exception
     * gives 0.
     */
    private long getSortKey(final BaseMediaAdapter item) {
        try {
            TraktItem traktItem = item.getItem();
            if (traktItem == null) {
                return 0;
            }

            switch (sortOrder) {
                case NAME:
                    String displayName = traktItem.getTitle();
                    // An empty stripped title makes substring throw. The catch below then makes
                    // the key 0.
                    return UiUtils.stripLeadingArticle(activity, displayName).substring(0, 1).charAt(0);

                case RATING:
                    return traktItem.getUserRating();

                case RELEASE_DATE:
                    if (contentType == TraktItemsFragment.FilterType.SHOWS || contentType == TraktItemsFragment.FilterType.SEASONS) {
                        return traktItem.getYear();
                    } else if (contentType == TraktItemsFragment.FilterType.EPISODES && traktItem instanceof Episode) {
                        if (((Episode) traktItem).getFirstAiredTimeStamp() == 0) {
                            return 0;
                        }
                        DateTime dateTime = null;
                        if (item instanceof EpisodeAdapter) {
                            dateTime = DateTimeUtils.getAirDateTime(((EpisodeAdapter) item).getShow(), ((Episode) traktItem).getFirstAiredTimeStamp());
                        } else {
                            dateTime = DateTimeUtils.getAirDateTime(null, ((Episode) traktItem).getFirstAiredTimeStamp());
                        }
                        // Builds a string from day, month and year and takes the absolute hash, so
                        // every episode airing on the same calendar day gets the same key.
                        return Math.abs((dateTime.getDayOfMonth() + " " + dateTime.getMonthOfYear() + " " + dateTime.getYear()).hashCode());
                    } else {
                        return 0;
                    }

                case CREW:
                    if (traktItem instanceof Show && ((Show) traktItem).isAsCrew()) {
                        return 1;
                    }
                    return 0;
                case RECENTLY_WATCHED:
                case COMPLETED:
                case MOST_LEFT:
                    if (contentType != TraktItemsFragment.FilterType.WATCHED || !(traktItem instanceof Show) || ((Show) traktItem).getPercentageWatched() != 100) {
                        return 0;
                    }
                    if ("ended".equalsIgnoreCase(((Show) traktItem).getStatus()) || "canceled".equalsIgnoreCase(((Show) traktItem).getStatus())) {
                        return 1;
                    }
                    return 2;
                case ADDED:
                    DateTime dateTime = null;
                    switch (category) {
                        case RATINGS:
                            dateTime = traktItem.getRatedAt();
                            break;

                        case WATCHLIST:
                        case CUSTOM_LISTS:
                            dateTime = traktItem.getListedAt();
                            break;

                        case HISTORY:
                            dateTime = traktItem.getLastWatchedAt();
                            break;

                        case COLLECTION:
                            dateTime = traktItem.getCollectedAt();
                            break;
                    }

                    if (dateTime == null) {
                        // Rows without a date for this category all share key 10.
                        return 10;
                    }

                    // Same day-month-year hash as for episodes, so items added on the same day
                    // form one group.
                    return Math.abs((dateTime.getDayOfMonth() + " " + dateTime.getMonthOfYear() + " " + dateTime.getYear()).hashCode());
            }

        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * A null list leaves the current rows unchanged. Otherwise every row, header included, is
     * dropped, and addItems rebuilds the list.
     */
    private synchronized void replaceItems(Show parent, CopyOnWriteArrayList<TraktItem> items) {
        if (items != null) {
            this.items.clear();
            addItems(parent, items);
        }
    }

    /**
     * Adds rows at the end, without clearing. addItems then runs normalizeItems over the whole
     * list, old rows included. Exceptions are logged and not rethrown.
     */
    public synchronized void appendItems(List<TraktItem> items) {
        try {
            addItems(null, new CopyOnWriteArrayList<>(items));
        } catch (Exception e) {
            Logger.error("RecyclerViewAllItemsAdapter", "error setting item: " + e.getMessage());
        }
    }

    /**
     * Chooses the row type from the item's runtime type. It returns null for a null item, an
     * unknown type or an item that fails isValid. In POPULAR, TRENDING, ANTICIPATED and
     * RECOMMENDED lists, it also returns null for shows already in the library when that
     * preference is on.
     */
    public BaseMediaAdapter createItemHolder(final androidx.fragment.app.FragmentActivity activity, RefreshCallback callbacks, Realm realm, Show parent, TraktItem traktItem) {
        if (traktItem instanceof Show) {
            if ((category == TraktItemsFragment.ListSource.POPULAR
                    || category == TraktItemsFragment.ListSource.TRENDING
                    || category == TraktItemsFragment.ListSource.ANTICIPATED
                    || category == TraktItemsFragment.ListSource.RECOMMENDED) && PreferenceUtils.isTraktWatchedTrending(this.activity) && UiUtils.isInLibrary((Show) traktItem)) {
                return null;
            }

            if (!((Show) traktItem).isValid()) {
                return null;
            }
            // Show rows get their stores set and their progress loaded at creation. Unlike episode
            // and season rows, they take no parent show.
            ShowItem showItem = new ShowItem(activity, callbacks, this, recyclerView, traktItem, realm);
            showItem.setStores(category, contentType);
            showItem.ensureProgressLoaded();
            return showItem;

        } else if (traktItem instanceof Episode) {
            if (!((Episode) traktItem).isValid()) {
                return null;
            }
            return new EpisodeAdapter(activity, callbacks, this, recyclerView, parent, traktItem, realm);
        } else if (traktItem instanceof Season) {
            if (!((Season) traktItem).isValid()) {
                return null;
            }
            return new SeasonRow(activity, callbacks, this, recyclerView, parent, traktItem, realm);
        } else if (traktItem instanceof Movie) {
            if (!((Movie) traktItem).isValid()) {
                return null;
            }
            return new MovieItem(activity, callbacks, this, recyclerView, traktItem, realm);
        }

        return null;
    }

    /**
     * Linear search by equals on the wrapped item. It returns 0 when nothing matches, which cannot
     * be told apart from a match at the first position.
     */
    public int indexOfItem(TraktItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i).getItem())) {
                return i;
            }
        }
        return 0;
    }

    public TextContent getHeader() {
        return header;
    }

    /**
     * Returns null when the list is empty or the position is past the end.
     */
    public BaseMediaAdapter getItem(int position) {
        if (!items.isEmpty() && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Scans from the end for the last episode row whose air time is in the past, skipping episodes
     * with a zero timestamp. It returns 0 when none is found.
     */
    public int findLastAiredPosition() {
        for (int index = items.size() - 1; index >= 0; index--) {
            BaseMediaAdapter current = items.get(index);
            if (current instanceof EpisodeAdapter && current.getItem() instanceof Episode) {
                if (((Episode) current.getItem()).getFirstAiredTimeStamp() == 0) {
                    continue;
                }
                if (DateTimeUtils.isInPast(DateTimeUtils.getAirDateTime(((EpisodeAdapter) current).getShow(), ((Episode) current.getItem()).getFirstAiredTimeStamp()))) {
                    return index;
                }
            }
        }
        return 0;
    }

    /**
     * Counts rows whose visible flag is set; in selection mode, onBindViewHolder's click handler
     * toggles that flag.
     */
    public int countSelected() {
        int count = 0;
        for (BaseMediaAdapter item : items) {
            if (item.isVisible()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same test as countSelected, but rows without an item are left out.
     */
    public List<TraktItem> getSelectedItems() {
        List<TraktItem> selectedItems = new ArrayList<>();
        for (BaseMediaAdapter item : items) {
            if (item.isVisible() && item.getItem() != null) {
                selectedItems.add(item.getItem());
            }
        }
        return selectedItems;
    }

    /** The listed items, without the header and the untitled placeholders that pad the groups */
    public List<TraktItem> getListItems() {
        List<TraktItem> listItems = new ArrayList<>();
        for (BaseMediaAdapter item : items) {
            if (!(item instanceof HeaderItem) && item.getItem() != null && !TextUtils.isEmpty(item.getItem().getTitle())) {
                listItems.add(item.getItem());
            }
        }
        return listItems;
    }

    /**
     * Unlike getItemCount, this leaves out the header and untitled rows.
     */
    public int getListItemCount() {
        return getListItems().size();
    }

    /**
     * Removes the row with the removal animation. normalizeItems is not run, so padding is not
     * recomputed.
     */
    public boolean removeItem(int position) {
        if (!items.isEmpty() && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two passes. The first drops null and untitled rows except HeaderItems. The second, when
     * grouping is active, inserts placeholder ShowItems so each new group key starts a row. With 3
     * columns and keys A, A, B, one placeholder goes in at index 2, so B moves to index 3.
     */
    public void normalizeItems() {
        // remove invalid items
        for (int i = 0; i < items.size(); i++) {
            BaseMediaAdapter item = items.get(i);
            if (!(item instanceof HeaderItem)) {
                if (item == null || item.getItem() == null || TextUtils.isEmpty(item.getItem().getTitle())) {
                    items.remove(i);
                    i--;
                }
            }
        }

        // Same condition as onCreateHeaderViewHolder(), so padding exists exactly when group headers are inflated. Keep
        // the two in sync.
        if ((dataSource != null && dataSource.isValid()) && (dataSource.isArchived() || category == TraktItemsFragment.ListSource.PROGRESS) && sortOrder != TraktItemsFragment.SortOrder.NONE) {
            // Starting at -1 makes the first titled row count as a group change unless its key is
            // itself -1.
            long previousValue = -1;
            // insert dummy elements for empty space
            for (int i = 0; i < items.size(); i++) {
                BaseMediaAdapter item = items.get(i);
                if (getSortKey(item) != previousValue) {
                    // change
                    int remainder = i % columnCount;
                    // Untitled rows, such as placeholders, never trigger padding and never record
                    // a key.
                    if (remainder > 0 && !TextUtils.isEmpty(item.getItem().getTitle())) {
                        int toFill = columnCount - remainder;
                        for (int j = 0; j < toFill; j++) {
                            ShowItem placeholder = new ShowItem(activity, callbacks, this, recyclerView, new Show(), realm);
                            items.add(i, placeholder);
                            // Advances past every placeholder but the last. The loop's own i++
                            // then lands on the row that opened the group, which is checked again
                            // with remainder 0 and records its key.
                            if (j != toFill - 1) {
                                i++;
                            }
                        }
                    } else if (!TextUtils.isEmpty(item.getItem().getTitle())) {
                        previousValue = getSortKey(item);
                    }
                }
            }
        }
    }

    public void setShowDates(boolean showDates) {
        this.showDates = showDates;
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    /**
     * Only stores the header and refreshes; the HeaderItem row itself is added at the next
     * addItems call.
     */
    public void setHeader(TextContent header) {
        this.header = header;
        // notifyDataSetChanged() is posted to the main looper, so the header can be set from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getNumColumns() {
        // Row width that the sticky-headers adapter reads.
        return columnCount;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The parent show is passed on to the episode and season rows created from these items.
     */
    public synchronized void setItemsForShow(Show parent, List<TraktItem> items) {
        replaceItems(parent, new CopyOnWriteArrayList<>(items));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        // Same gate as normalizeItems. When it fails, a bare View is returned, so no header is
        // drawn.
        if ((dataSource != null && dataSource.isValid()) && (dataSource.isArchived() || category == TraktItemsFragment.ListSource.PROGRESS) && sortOrder != TraktItemsFragment.SortOrder.NONE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(v);
            return holder;
        }

        return new EmptyViewHolder(new View(activity));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // Empty holders are never bound. Header holders take their text from the row at this
            // position.
            bindHeader((HeaderViewHolder) holder, getItem(position));
        }
    }

    /**
     * Replaces all rows with parent null. Exceptions are logged, not rethrown.
     */
    public synchronized void setItems(List<TraktItem> items) {
        try {
            replaceItems(null, new CopyOnWriteArrayList<>(items));
        } catch (Exception e) {
            Logger.error("RecyclerViewAllItemsAdapter", "error setting item: " + e.getMessage());
        }
    }

    /**
     * The header row gets id 0. Every other position takes the key of the first item in its row:
     * with 3 columns, position 5 has remainder 2 and uses position 3's key. The recursion goes one
     * level deep, because position minus remainder is a multiple of columnCount.
     */
    @Override
    public long getHeaderId(int position) {
        if (header != null && position == 0) {
            return 0;
        }
        // every item of a row uses the header id of the row's first item
        int remainder = position % columnCount;
        if (remainder == 0) {
            return getSortKey(getItem(position));
        } else {
            return getHeaderId(position - remainder);
        }
    }

    public void setCategory(TraktItemsFragment.ListSource category) {
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rows copy category and contentType when they are created, so call this before loading items.
     */
    public void configure(TraktItemsFragment.ListSource category, TraktItemsFragment.FilterType contentType, ShowPreferences dataSource) {
        this.category = category;
        this.contentType = contentType;
        this.dataSource = dataSource;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setFilter(String text) {
        filterText = text;
    }

    /**
     * getHeaderId uses the new order at once, but placeholder padding only changes the next time
     * normalizeItems runs.
     */
    public void setSortOrder(TraktItemsFragment.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * AppConstants.pageLimit is the header's view type; onCreateViewHolder checks for the same
     * value, so the two must match.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position) && header != null) {
            return AppConstants.pageLimit;
        }
        BaseMediaAdapter w = getItem(position);
        if (w != null) {
            return w.getViewType();
        } else {
            // onCreateViewHolder() returns null for this value.
            return Values.INVALID_ID;
        }
    }

    /**
     * Reloads progress for show rows that have no next episode yet and whose primary key matches
     * the event's season name, ignoring case. Only those rows are rebound.
     */
    public void onShowChanged(ProgressDataEvent event) {
        for (int index = 0; index < items.size(); index++) {
            BaseMediaAdapter item = items.get(index);
            if (item instanceof ShowItem && item.getItem() instanceof Show) {
                ShowItem showItem = (ShowItem) item;
                if (showItem.getNextEpisode() == null && event.season != null && !TextUtils.isEmpty(((Show) (item.getItem())).getPrimaryKey()) && ((Show) (item.getItem())).getPrimaryKey().equalsIgnoreCase(event.season.name)) {
                    showItem.loadProgress();
                    notifyItemChanged(index);
                }

            }
        }
    }

    /**
     * Picks the column count from integer resources by view mode (list or grid) and orientation.
     * It then sets the span count on a grid or staggered layout manager, reattaches this adapter,
     * re-pads the groups and refreshes every row.
     */
    public void updateColumnCount(Values.ITEM type) {
        ViewMode viewMode = PreferenceUtils.getViewMode(type);
        boolean isList = false;
        switch (viewMode) {
            case LIST_DETAILED:
            case LIST_SIMPLE:
            case LIST_BACKDROP:
                isList = true;
                break;
        }
        if (isList) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.columnCount = activity.getResources().getInteger(R.integer.number_columns_land);
            } else {
                this.columnCount = activity.getResources().getInteger(R.integer.number_columns);
            }
        } else {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.columnCount = activity.getResources().getInteger(R.integer.grid_number_columns_land);
            } else {
                this.columnCount = activity.getResources().getInteger(R.integer.grid_number_columns);
            }
        }
        if (layoutManager != null) {
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) layoutManager).setSpanCount(columnCount);
            }
        }
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(this);
        }
        normalizeItems();
        notifyDataSetChanged();
    }

    /**
     * A null season refreshes every show row. Otherwise only the show whose primary key exactly
     * matches the season name is refreshed; this match is case-sensitive, unlike onShowChanged.
     */
    public void onItemsChanged(ProgressUpdateEvent event) {
        String showPK = null;
        if (event.season != null) {
            showPK = event.season.name;
        }

        for (int index = 0; index < items.size(); index++) {
            BaseMediaAdapter item = items.get(index);
            if (item instanceof ShowItem && item.getItem() instanceof Show) {
                if (showPK == null || showPK.equals(item.getItem().getPrimaryKey())) {
                    ((ShowItem) item).ensureProgressLoaded();
                    notifyItemChanged(index);
                }
            } else if (item instanceof SeasonRow && item.getItem() instanceof Season) {
                // Unmanaged season rows are swapped for their managed Realm copy and rebound.
                if (!((Season) item.getItem()).isManaged()) {
                    item.setItem(DatabaseManager.getInstance().getManagedItem(realm, item.getItem()));
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Rows whose data fails isDataValid lose their click listener and are not bound. The others
     * get the scroll flag, bind themselves, and get a click handler that either opens the item or
     * toggles its selection.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BaseMediaAdapter mediaItem = getItem(position);
        if (!mediaItem.isDataValid()) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        mediaItem.setSkipFetch(isScrolling);
        mediaItem.bindViewHolder(holder, position);
        if (mediaItem.getItem() != null) {
            Logger.debug("onBindViewHolder", position + ": " + mediaItem.getItem().getTitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the header row do nothing.
                if (mediaItem instanceof HeaderItem) {
                    return;
                }

                // Outside selection mode, opens the item with shared-element transitions on the
                // poster and backdrop, using transition names that depend on the row type. The
                // intent is only started when the holder is a BaseViewHolder.
                if (!selectionMode) {
                    Intent intent = IntentFactory.openItemIntent(
                            activity,
                            mediaItem.getItem());

                    if (holder instanceof BaseMediaAdapter.BaseViewHolder) {
                        List<Pair<View, String>> sharedElements = new ArrayList<>();
                        String transitionPoster = activity.getString(R.string.transition_poster);
                        String transitionCover = activity.getString(R.string.transition_cover);

                        if (mediaItem instanceof SeasonRow) {
                            transitionPoster = activity.getString(R.string.transition_poster_season);
                            transitionCover = activity.getString(R.string.transition_cover);
                        } else if (mediaItem instanceof EpisodeAdapter) {
                            transitionPoster = activity.getString(R.string.transition_cover_episode);
                            transitionCover = activity.getString(R.string.transition_cover_episode);
                        }

                        if (((BaseMediaAdapter.BaseViewHolder) holder).posterView != null) {
                            sharedElements.add(Pair.create(((BaseMediaAdapter.BaseViewHolder) holder).posterView, transitionPoster));
                        }

                        if (((BaseMediaAdapter.BaseViewHolder) holder).backdropView != null) {
                            sharedElements.add(Pair.create(((BaseMediaAdapter.BaseViewHolder) holder).backdropView, transitionCover));
                        }
                        UiUtils.startActivityWithTransition(activity, intent, AppConstants.noRequestCode, sharedElements);
                    }
                } else {
                    // Uses the holder's current adapter position, because the bound position may
                    // be stale by the time of the tap. The options menu is then rebuilt for the
                    // new selection.
                    mediaItem.setVisible(!mediaItem.isVisible());
                    notifyItemChanged(holder.getAdapterPosition());
                    activity.invalidateOptionsMenu();
                }

            }


        });
    }

    /**
     * full is true when the layout manager scrolls horizontally, and it is passed to each row
     * type's holder factory.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        boolean full = false;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            full = recyclerView.getLayoutManager().canScrollHorizontally();
        }

        if (viewType == Values.ITEM.SHOW.ordinal()) {
            return ShowItem.createViewHolder(parent, viewType, full);
        } else if (viewType == Values.ITEM.EPISODE.ordinal()) {
            return EpisodeAdapter.createViewHolder(parent, viewType, full);
        } else if (viewType == Values.ITEM.SEASON.ordinal()) {
            return SeasonRow.createViewHolder(parent, viewType, full);
        } else if (viewType == Values.ITEM.MOVIE.ordinal()) {
            return MovieItem.createViewHolder(parent, viewType, full);
        } else if (viewType == AppConstants.pageLimit) {
            return HeaderItem.createViewHolder(parent, viewType, full);
        }
        return null;
    }

    /**
     * Only position 0 counts as the header, whether or not a header is set; getItemViewType() also checks
     * header.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Passed to the HeaderItem that addItems creates.
     */
    public interface ItemClickListener {
        void onClick2(View view);
    }

    /**
     * Background is black for the AMOLED theme, which takes precedence, white for the white theme,
     * and the dark drawer color otherwise. Text uses the white-theme color only when the white
     * theme is on and AMOLED is off.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView daysLeftView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header_title);
            subtitleView = itemView.findViewById(R.id.header_subtitle);
            daysLeftView = itemView.findViewById(R.id.header_days_left);

            if (PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
                itemView.setBackgroundColor(Color.BLACK);
            } else if (PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext())) {
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), R.color.drawerBackgroundDark));
            }


            boolean lighttheme = PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext()) && !PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext());
            titleView.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), lighttheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            subtitleView.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), lighttheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            daysLeftView.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), !lighttheme ? R.color.text_color_dark_theme1 : R.color.text_color_white_theme1));
        }
    }

    /**
     * Holder for a bare View, returned when group headers are off so nothing visible is drawn.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
