/*
 * Binds a movie entry into a RecyclerView row whose layout follows the user's view mode for
 * movies. createViewHolder picks the layout, and bindViewHolder hides the row unless the item is a
 * valid Movie with a title. For a shown row it sets the title, a poster transition name, the
 * images and the rating badge through the base helpers. In horizontally scrolling lists the row
 * gets a fixed width, and a row whose layout params cannot be resized is hidden.
 */
package com.dordabex.seriesmate.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.Values;
import com.dordabex.apihelper.api.trakt.entities.Movie;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.ViewMode;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

public class MovieItem extends BaseMediaAdapter {

    public MovieItem(androidx.fragment.app.FragmentActivity activity, RefreshCallback listener, RecyclerView.Adapter adapter, RecyclerView recyclerView, TraktItem item, Realm realm) {
        super(activity, listener, adapter, recyclerView, item, realm);
    }

    /**
     * In both list modes, showOnLeft switches to row_grid_1; the two grid modes and the default
     * case ignore it.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, boolean showOnLeft) {
        ViewMode viewMode = PreferenceUtils.getViewMode(Values.ITEM.MOVIE);
        View view = null;
        try {
            switch (viewMode) {
                case GRID_SIMPLE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false);
                    break;
                case GRID_DETAILED:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_2, parent, false);
                    break;
                case LIST_SIMPLE:
                    if(!showOnLeft){
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_show_card, parent, false);
                    }else {
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_grid_1, parent, false);
                    }

                    break;
                case LIST_DETAILED:
                    if(!showOnLeft) {
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_simple_list_show, parent, false);
                    }else {
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_grid_1, parent, false);
                    }

                    break;
                default:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_grid_1, parent, false);
                    break;
            }

        } catch (OutOfMemoryError ex) {
            return new BaseViewHolder(new View(SeriesMateApp.getAppContext()));
        }

        return new MovieItem.MovieViewHolder(view);
    }

    @Override
    public int getViewType() {
        // The view type is the ordinal of the movie item type, which is also the key used to read
        // the movie view mode.
        return Values.ITEM.MOVIE.ordinal();
    }

    @Override
    public boolean isDataValid() {
        // Valid only for a Movie whose own isValid check passes; any other item type is invalid.
        return item instanceof Movie && ((Movie) item).isValid();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Stored before any checks so that a later fetch callback redraws this row.
        this.position = position;

        if (holder instanceof MovieViewHolder) {

            final MovieViewHolder viewHolder = (MovieViewHolder) holder;

            // Runs before the type checks so the one-time database image lookup is done before
            // bindImages reads the images.
            bindViews(viewHolder);

            if (!(item instanceof Movie)) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            final Movie movie = (Movie) item;

            if (viewHolder != null) {
                // A movie without a title is hidden even when it is otherwise valid.
                if (!isDataValid() || TextUtils.isEmpty(movie.getTitle())) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    return;
                }

                if (viewHolder.posterView != null) {
                    // On API 21 and above, the transition name is the transition_poster string
                    // followed by the position, so position 5 gets that string with 5 appended.
                    if (UiUtils.isApiAtLeast(21))
                        viewHolder.posterView.setTransitionName(activity.getString(R.string.transition_poster) + position);
                }

                boolean isHorizontal = false;
                if (recyclerView != null) {
                    if (recyclerView.getLayoutManager() != null) {

                        isHorizontal = recyclerView.getLayoutManager().canScrollHorizontally();

                    }
                }
                // Horizontal lists use a fixed item width
                if (isHorizontal) {
                    // Only GridLayoutManager params are resized; rows with any other params are
                    // hidden in horizontal lists.
                    if (viewHolder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                        layoutParams.width = (int) activity.getResources().getDimension(R.dimen.profile_poster_width_horizontal_list);
                        viewHolder.itemView.setLayoutParams(layoutParams);
                    } else {
                        viewHolder.itemView.setVisibility(View.GONE);
                        return;
                    }

                }
                // Made visible explicitly, because an earlier bind may have hidden this recycled
                // holder.
                viewHolder.itemView.setVisibility(View.VISIBLE);
                if (viewHolder.title != null) {
                    viewHolder.title.setText(movie.getTitle());
                }

                if (viewHolder.overflowMenu != null) {
                    // Movies never show the overflow menu.
                    viewHolder.overflowMenu.setVisibility(View.GONE);

                    viewHolder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                        }
                    });
                }
                // Passing no parent show makes a non-Show item fetch through
                // ImageLoader.fetchImages with null as the show.
                bindImages(viewHolder, null);
                bindRating(viewHolder);
            } else if (holder != null) {
                holder.itemView.setVisibility(View.GONE);
            }
        } else if (holder != null) {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public static class MovieViewHolder extends BaseViewHolder {

        public MovieViewHolder(View view) {
            super(view);
        }
    }
}
