/*
 * Binds one list entry, such as a show, season, episode or movie, into a RecyclerView row.
 * Subclasses supply the view type, the validity check and the binding, and reuse the shared
 * helpers bindViews, bindImages and bindRating. Each instance keeps its own row state: the item,
 * the display flags set through the setters, and the images it has looked up or fetched. bindViews
 * should run before bindImages, because it reads the stored images once and bindImages uses that
 * result to decide whether to fetch. A finished fetch stores its images and asks the owning
 * adapter to redraw the row at the position field, which starts a second bind that takes the
 * loading branch.
 */
package com.dordabex.seriesmate.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Images;
import com.dordabex.apihelper.api.trakt.entities.Season;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.Logger;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

public abstract class BaseMediaAdapter {

    /**
     * Null until bindViews finds stored images or a fetch delivers them; for episodes and seasons,
     * bindImages may replace it with the parent show's stored images.
     */
    private Images images;
    protected String filter;
    protected boolean showNumber;
    /**
     * Set by the first bindViews call so that later binds of this row skip the database lookup.
     */
    protected boolean imagesRequested;
    protected boolean highlighted;
    protected TraktItem item;
    protected boolean visible;
    /**
     * Set when a fetch callback arrives, whatever its success flag, so bindImages does not fetch
     * again and moves to the loading branch.
     */
    private boolean imagesLoaded;
    protected androidx.fragment.app.FragmentActivity activity;
    protected RecyclerView.Adapter adapter;
    /**
     * Subclasses set this on each bind; the fetch callback uses it to redraw that row.
     */
    protected int position;
    /**
     * When true, bindImages starts no network fetch, so a row without stored images keeps its
     * placeholder colour.
     */
    private boolean skipFetch;
    protected RefreshCallback listener;
    protected Realm realm;
    protected RecyclerView recyclerView;
    protected TraktItemsFragment.FilterType settings;
    /**
     * The filter settings of the list whose rows are created last, read by the static
     * createViewHolder methods; each row keeps its own in settings.
     */
    protected static TraktItemsFragment.FilterType rowSettings;
    protected TraktItemsFragment.ListSource store;

    /**
     * realm is the database handle used for the image lookups in bindViews and bindImages.
     */
    protected BaseMediaAdapter(androidx.fragment.app.FragmentActivity activity, RefreshCallback listener, RecyclerView.Adapter adapter, RecyclerView recyclerView, TraktItem item, Realm realm) {
        this.activity = activity;
        this.listener = listener;
        this.item = item;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.realm = realm;
    }

    public abstract int getViewType();

    public abstract boolean isDataValid();

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Each fetch gets its own callback. It marks the images as loaded even when they are null and
     * notifies the adapter, so the redraw goes through the loading branch of bindImages.
     */
    private ImageLoader.ImagesCallback createImagesCallback() {
        return new ImageLoader.ImagesCallback() {
            @Override public void onImagesLoaded(boolean success, Images images) {
                imagesLoaded = true;
                BaseMediaAdapter.this.images = images;
                adapter.notifyItemChanged(position);
            }
        };
    }

    public TraktItem getItem() {
        return item;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Both image views are first reset to the theme placeholder colour with no image, so a
     * recycled row never shows the previous item's picture while the new one loads.
     */
    protected void bindImages(BaseMediaAdapter.BaseViewHolder holder, Show parentShow) {
        if (holder.posterView != null) {
            holder.posterView.setImageResource(0);
            holder.posterView.setBackgroundColor(ThemeColorUtils.getPlaceholderColor(activity));
        }

        if (holder.backdropView != null) {
            holder.backdropView.setImageResource(0);
            holder.backdropView.setBackgroundColor(ThemeColorUtils.getPlaceholderColor(activity));
        }

        // No images known yet: fetch them asynchronously, the callback rebinds the item
        if (images == null && !imagesLoaded) {
            if (!skipFetch) {
                // Shows are fetched by themselves; other items are fetched with parentShow as
                // context, and MovieItem passes null there.
                if (item instanceof Show) {
                    ImageLoader.fetchShowImages((Show) item, createImagesCallback());
                } else {
                    ImageLoader.fetchImages(parentShow, item, createImagesCallback());
                }
            }
        } else {
            try {
                // For episodes, the backdrop uses the episode's own fanart and otherwise the
                // parent show's stored images. The poster always comes from the parent show's
                // thumb when a parent is given, and from the item's own medium poster when it is
                // not.
                if (item instanceof Episode) {
                    if (holder.backdropView != null) {
                        if (images != null && !TextUtils.isEmpty(images.getFanart().getMedium())) {
                            ImageLoader.loadImageWithPlaceholder(activity, images.getFanart().getMedium(), holder.backdropView);
                        } else if (parentShow != null) {
                            // Overwrites the item's images with the show's, so later binds find
                            // the show's fanart without another lookup.
                            images = DatabaseManager.getInstance().getImages(realm, parentShow);
                            if (images != null && !TextUtils.isEmpty(images.getFanart().getMedium())) {
                                ImageLoader.loadImageWithPlaceholder(activity, images.getFanart().getMedium(), holder.backdropView);
                            }
                        }
                    }
                    if (holder.posterView != null) {
                        if (parentShow != null) {
                            // A separate local keeps this poster lookup from changing images.
                            Images posterImages = DatabaseManager.getInstance().getImages(realm, parentShow);
                            if (posterImages != null && !TextUtils.isEmpty(posterImages.getPoster().getThumb())) {
                                ImageLoader.loadImageWithPlaceholder(activity, posterImages.getPoster().getThumb(), holder.posterView);
                            }
                        } else {
                            if (images != null && !TextUtils.isEmpty(images.getPoster().getMedium())) {
                                ImageLoader.loadImageWithPlaceholder(activity, images.getPoster().getMedium(), holder.posterView);
                            }
                        }
                    }
                } else if (item instanceof Season) {

                    // Seasons bind only the poster: first their own thumb, then the parent show's
                    // stored images, which then replace images.
                    if (images != null && !TextUtils.isEmpty(images.getPoster().getThumb())) {
                        ImageLoader.loadImageWithPlaceholder(activity, images.getPoster().getThumb(), holder.posterView);
                    } else if (parentShow != null) {
                        images = DatabaseManager.getInstance().getImages(realm, parentShow);
                        if (images != null && !TextUtils.isEmpty(images.getPoster().getThumb())) {
                            ImageLoader.loadImageWithPlaceholder(activity, images.getPoster().getThumb(), holder.posterView);
                        }
                    }
                } else {
                    // Shows and movies get no fallback source. The poster is skipped when its view
                    // is GONE, so a layout can hide it and avoid the load.
                    if (holder.posterView != null && holder.posterView.getVisibility() != View.GONE) {
                        if (images != null && !TextUtils.isEmpty(images.getPoster().getThumb())) {
                            ImageLoader.loadImageWithPlaceholder(activity, images.getPoster().getThumb(), holder.posterView);
                        }
                    }

                    if (holder.backdropView != null) {
                        if (images != null && !TextUtils.isEmpty(images.getFanart().getMedium())) {
                            ImageLoader.loadImageWithPlaceholder(activity, images.getFanart().getMedium(), holder.backdropView);
                        }
                    }
                }
            } catch (Exception ignored) {
                // An exception while reading image URLs is only logged, and the row keeps the
                // placeholder colours set above.
                Logger.error("TraktItemEntry", "Error Loading images: " + ignored.getMessage());

            }
        }
    }

    /**
     * The stored images are read only on the first bind. Later binds keep the field even if it is
     * still null, which leaves any fetch to bindImages.
     */
    protected void bindViews(BaseViewHolder holder) {
        if (!imagesRequested) {
            images = DatabaseManager.getInstance().getImages(realm, item);
            imagesRequested = true;
        }
        if (holder.overlay != null) {
            holder.overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (holder.badgeFrame != null && holder.badgeText != null) {
            // The badge shows the item number as plain text, so number 3 is shown as "3". When
            // showNumber is false, the whole badge frame is hidden.
            if (showNumber) {
                holder.badgeFrame.setVisibility(View.VISIBLE);
                holder.badgeText.setText(String.valueOf(item.getItemNumber()));
            } else {
                holder.badgeFrame.setVisibility(View.GONE);
            }
        }
    }


    public void setSkipFetch(boolean skipFetch) {
        this.skipFetch = skipFetch;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public void setItem(TraktItem item) {
        this.item = item;
    }

    /**
     * Also writes the static rowSettings, so the most recent call from any row decides what the
     * static createViewHolder methods read.
     */
    public void setStores(TraktItemsFragment.ListSource store, TraktItemsFragment.FilterType filterSettings) {
        this.store = store;
        settings = filterSettings;
        rowSettings = filterSettings;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Only a positive user rating shows a badge, with its image chosen by UiUtils.getBadgeResId
     * from the rating; a rating of 0 or below hides the view.
     */
    protected void bindRating(BaseMediaAdapter.BaseViewHolder holder) {
        TraktItem item = this.item;
        if (item != null && holder.ratingView != null) {
            if (item.getUserRating() > 0) {
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.ratingView.setImageResource(UiUtils.getBadgeResId(this.item.getUserRating()));
            } else {
                holder.ratingView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Looks up every optional view by id. An id missing from the inflated layout leaves its field
     * null, which is why the bind methods check each view for null.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView posterView;
        public ImageView backdropView;
        public View cardView;
        public View footer;
        public ImageView ratingView;
        public ImageView watchlistView;


        public View header;
        public View overlay;
        public View overflowMenu;

        public View leftBar;
        public View rightBar;
        public View badgeFrame;
        public View infoPanel;
        public TextView badgeText;

        public BaseViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            posterView = (ImageView) view.findViewById(R.id.iv_poster_profile);
            backdropView = (ImageView) view.findViewById(R.id.iv_backdrop);
            backdropView = (ImageView) view.findViewById(R.id.iv_backdrop);
            ratingView = (ImageView) view.findViewById(R.id.iv_poster_rating);
            watchlistView = (ImageView) view.findViewById(R.id.iv_poster_watchlist);
            ImageView collectionView = (ImageView) view.findViewById(R.id.iv_poster_collection);
            overflowMenu = view.findViewById(R.id.v_overflow_menu);
            cardView = view.findViewById(R.id.cardview);
            overlay = view.findViewById(R.id.overlay);
            badgeFrame = view.findViewById(R.id.fl_bagde);
            badgeText = view.findViewById(R.id.tv_badge);

            // AMOLED takes precedence: black card, then white for the white theme, otherwise the
            // dark drawer colour.
            if (cardView != null) {
                if (cardView instanceof CardView) {
                    if (PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
                        ((CardView) cardView).setCardBackgroundColor(Color.BLACK);
                    } else if (PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext())) {
                        ((CardView) cardView).setCardBackgroundColor(Color.WHITE);
                    } else {
                        ((CardView) cardView).setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), R.color.drawerBackgroundDark));
                    }
                }
            }
            // Light-theme text colour applies only to the white theme without AMOLED, matching the
            // card colour chosen above.
            boolean isLightTheme = PreferenceUtils.isWhiteTheme(SeriesMateApp.getAppContext()) && !PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext());

            if (title != null) {
                title.setTextColor(androidx.core.content.ContextCompat.getColor(SeriesMateApp.getAppContext(), isLightTheme ? R.color.text_color_white_theme1 : R.color.text_color_dark_theme1));
            }

        }


    }

}
