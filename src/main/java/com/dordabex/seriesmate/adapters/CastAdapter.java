/*
 * Shows a title's people in a grid with sticky headers that separate cast from crew. setPersons
 * posts to the main looper, swaps in the list and calls padRows, which inserts unnamed placeholder
 * people so that each new section begins on a fresh row, then refreshes the grid. getHeaderId
 * reads each row's section from the row's first cell, and padding keeps a row from mixing
 * sections. onBindViewHolder hides placeholders and fills real cells with name, role and headshot,
 * and a tap opens the person screen with a shared poster transition. The constructor fixes the
 * column count once, and the grid, the padding and the header ids all use it.
 */
package com.dordabex.seriesmate.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.tmdb.entities.Person;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.PersonViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    /**
     * Grid columns for the orientation at construction. padRows and getHeaderId both divide by it,
     * so it has to match the grid's span count.
     */
    private int columns;

    private Activity activity;

    /**
     * Looks up the row_grid views once per inflated cell. Under the AMOLED theme the card is
     * painted black here, not at bind time.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public ImageView poster;
        public ImageView menuOverflow;
        public ImageView ratingIcon;
        public ImageView watchlistIcon;
        public ImageView watchedIcon;
        public ImageView collectionIcon;
        public CardView cardView;

        public PersonViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            poster = (ImageView) view.findViewById(R.id.iv_poster_profile);
            menuOverflow = (ImageView) view.findViewById(R.id.menu_overflow);
            ratingIcon = (ImageView) view.findViewById(R.id.iv_poster_rating);
            watchlistIcon = (ImageView) view.findViewById(R.id.iv_poster_watchlist);
            watchedIcon = (ImageView) view.findViewById(R.id.iv_poster_watchedlist);
            collectionIcon = (ImageView) view.findViewById(R.id.iv_poster_collection);
            cardView = (CardView) view.findViewById(R.id.cardview);

            if(PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
                if(cardView != null) {
                    cardView.setCardBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Current items, including the placeholders that padRows inserts. It is the same list object
     * passed to setPersons, so those inserts go into the caller's list too.
     */
    private List<Person> persons = new ArrayList<>();

    public CastAdapter(Activity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        this.activity = activity;

        this.recyclerView = recyclerView;
        // All item animations are set to zero length, so a notifyDataSetChanged refresh redraws
        // without animated changes.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if(animator != null) {
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setAddDuration(0);
            animator.setRemoveDuration(0);
        }

        // Separate resource integers serve landscape and every other orientation. The value only
        // changes when a new adapter is built.
        if(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = this.activity.getResources().getInteger(R.integer.grid_number_columns_land);
        } else {
            columns = this.activity.getResources().getInteger(R.integer.grid_number_columns);
        }

        // Only a GridLayoutManager gets the span count. With any other manager, or with null,
        // columns still drives the padding and the header ids.
        if(layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanCount(columns);
        }
    }

    /**
     * Maps a person to a header id: 1 for cast (not crew), 2 for crew, and 0 for null, such as a
     * position past the end.
     */
    public long getSectionKey(Person person) {
        if(person != null) {
            if(!person.isCrew()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns null for indexes at or past the end instead of throwing; negative indexes are not
     * checked.
     */
    public Person getPerson(int i) {
        if(i >= persons.size()) {
            return null;
        }

        return persons.get(i);
    }

    /**
     * A null person leaves the holder untouched. Placeholders have no name and are hidden with
     * GONE, but they still count as adapter positions for the column math.
     */
    @Override public void onBindViewHolder(PersonViewHolder holder, final int position) {
        final Person person = getPerson(position);

        if(person != null) {
            if(TextUtils.isEmpty(person.getName())) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                // Visibility is set back explicitly because a recycled holder may last have held a
                // hidden placeholder.
                holder.itemView.setVisibility(View.VISIBLE);

                if(holder.title != null) {
                    holder.title.setText(person.getName());
                }

                // The subtitle prefers the character, then the department, and otherwise hides.
                // For example, an actor shows the role, while a crew member with no character
                // shows the department.
                if(holder.subtitle != null) {
                    if(!TextUtils.isEmpty(person.getCharacter())) {
                        holder.subtitle.setText(person.getCharacter());
                        holder.subtitle.setVisibility(View.VISIBLE);
                    } else if(!TextUtils.isEmpty(person.getDepartment())) {
                        holder.subtitle.setText(person.getDepartment());
                        holder.subtitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.subtitle.setVisibility(View.GONE);
                    }
                }

                if(holder.poster != null) {
                    // Without a headshot URL the image is cleared, so a recycled cell keeps no
                    // other person's picture, and the theme placeholder colour fills the cell.
                    if(!TextUtils.isEmpty(person.getImageHeadshotSmall())) {
                        ImageLoader.loadImage(activity, person.getImageHeadshotSmall(),
                                R.color.placeholder,
                                R.color.placeholder,
                                holder.poster);
                    } else {
                        holder.poster.setImageDrawable(null);
                        holder.poster.setBackgroundColor(ThemeColorUtils.getPlaceholderColor(activity));
                    }
                }

                // Transition names are cleared on API 21 and above so recycled cells carry no
                // stale shared-element names. Whenever ratingIcon is present, the other three
                // badge icons are expected in the layout as well.
                if(holder.poster != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.poster.setTransitionName(null);
                    if (holder.ratingIcon != null) {
                        holder.ratingIcon.setTransitionName(null);
                        holder.watchlistIcon.setTransitionName(null);
                        holder.watchedIcon.setTransitionName(null);
                        holder.collectionIcon.setTransitionName(null);
                    }
                }

                // The overflow menu is always hidden in this grid.
                holder.menuOverflow.setVisibility(View.GONE);

                // The listener captures this bind's person, so each rebind replaces it. It shares
                // the poster under the user-photo transition name.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = IntentFactory.personIntent(activity, person);
                        List<Pair> pairs = new ArrayList<>();
                        pairs.add(Pair.create(holder.poster, activity.getString(R.string.transition_user_photo)));
                        UiUtils.startActivityWithTransition(activity, intent, AppConstants.noRequestCode, pairs);
                    }
                });
            }
        }
    }

    @Override public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell, placeholder or not, uses row_grid; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
        return new PersonViewHolder(view);
    }

    // Fills the last row of a section with empty entries so the next section starts on a new row
    public void padRows() {
        // Starts at -1 so the first named person always counts as a section change.
        long previousType = -1;

        for(int i = 0; i < persons.size(); i++) {
            Person person = persons.get(i);

            // Example with 3 columns, cast at 0 to 3 and crew from 4. At i=4 the key goes from 1
            // to 2 and 4 % 3 = 1, so 2 placeholders go in at 4 and 5. i ends at 5, the loop moves
            // to 6 where the crew member now sits, and 6 % 3 = 0 records section 2.
            if(getSectionKey(person) != previousType) {
                int position = i % columns;
                // A change that lands on column 0 needs no padding and just records the section. A
                // person with an empty name never starts a section.
                if(position > 0 && !TextUtils.isEmpty(person.getName())) {
                    int difference = columns - position;
                    for (int j = 0; j < difference; j++) {
                        Person p = new Person();
                        p.setName(null);
                        // Each insert pushes the current person one place right. size() is reread
                        // on every pass, so the loop steps over the placeholders it just added.
                        persons.add(i, p);
                        if(j != (difference - 1)) {
                            // If not last add we need move cursor to next item
                            i++;
                        }
                    }
                } else if(!TextUtils.isEmpty(person.getName())) {
                    // previousType is only updated once a section starts on a column boundary;
                    // after padding, that happens on the next pass.
                    previousType = getSectionKey(person);
                }
            }
        }
    }

    /**
     * Posted to the main looper, so the swap, padding and notifyDataSetChanged() happen on the UI thread after this
     * returns, even when called from it. With null, the current list is kept but still re-padded,
     * which adds nothing.
     */
    public void setPersons(final List<Person> persons) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if(persons != null) {
                    CastAdapter.this.persons = persons;
                }

                padRows();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Gives the sticky-header adapter the same column count that padding uses.
     */
    @Override public int getNumColumns() {
        return columns;
    }

    /**
     * Headers inflate header_view, and the holder hides its subtitle on creation.
     */
    @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Cast gets no visible header title; crew shows the crew label. Null persons and other holder
     * types are left alone.
     */
    @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Person person = getPerson(position);
        if(person != null) {
            if(holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);

                if(!person.isCrew()) {
                    headerHolder.title.setVisibility(View.GONE);
                } else {
                    headerHolder.title.setVisibility(View.VISIBLE);
                    headerHolder.title.setText(activity.getString(R.string.crew_lable));
                }
            }
        }
    }

    /**
     * At a row start this returns that person's section key. Any other position rounds down to its
     * row start, e.g. with 3 columns position 7 uses 6, so a whole row shares one id and the
     * recursion goes only one level deep.
     */
    @Override public long getHeaderId(int position) {
        return position % columns == 0 ? getSectionKey(getPerson(position)) : getHeaderId(position - (position % columns));
    }

    @Override public int getItemCount() {
        return persons.size();
    }

    /**
     * Holds the header title and subtitle. The subtitle is hidden at creation and this adapter
     * never shows it.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.header_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.header_subtitle);
            this.subtitle.setVisibility(View.GONE);
        }
    }
}
