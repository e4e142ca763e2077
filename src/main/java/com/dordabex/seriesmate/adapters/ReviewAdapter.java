/*
 * Lists user comments as cards in a grid, each card showing author, date, rating badge, spoiler
 * flag and HTML text. setReviews copies reviews into the adapter's own list and refreshes on the
 * calling thread. onBindViewHolder treats every review as a Comment and hands it to bindComment.
 * Spoilers start concealed; the first tap reveals them and later taps open the comment's page
 * tinted with accentColor.
 */
package com.dordabex.seriesmate.adapters;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.apihelper.api.trakt.entities.Comment;
import com.dordabex.apihelper.api.trakt.entities.Review;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.components.CustomTextView;
import com.dordabex.seriesmate.utils.DateTimeUtils;
import com.dordabex.seriesmate.utils.ImageLoader;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;
import com.dordabex.seriesmate.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private androidx.fragment.app.FragmentActivity activity;

    private RecyclerView recyclerView;
    /**
     * Colour passed when a comment page opens. It starts as the theme primary colour, and because
     * listeners read it when tapped, setAccentColor also affects cards already bound.
     */
    private int accentColor;
    /**
     * Column count from the reviews resource integers for the orientation at construction.
     */
    private int columns;

    /**
     * Owned by the adapter: setReviews refills it in place rather than replacing it.
     */
    private List<Review> reviews = new ArrayList<>();

    public ReviewAdapter(androidx.fragment.app.FragmentActivity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        this.activity = activity;

        this.recyclerView = recyclerView;
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if(animator != null) {
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setAddDuration(0);
            animator.setRemoveDuration(0);
        }

        this.accentColor = ThemeColorUtils.getPrimaryColor(activity);

        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = activity.getResources().getInteger(R.integer.reviews_number_columns_land);
        } else {
            columns = activity.getResources().getInteger(R.integer.reviews_number_columns);
        }

        // Span count is applied only to a GridLayoutManager.
        if(layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanCount(columns);
        }
    }

    /**
     * Looks up the card_review views once per card. The AMOLED theme paints the card black at
     * creation.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView critic;
        public TextView publication;
        public CustomTextView quote;
        public TextView date;
        public ImageView icon;
        public ImageView avatar;
        public ImageView ratingIcon;
        public View avatarWrapper;
        public TextView spoiler;
        public View line;
        public View cardView;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            this.critic = (TextView) itemView.findViewById(R.id.critic);
            this.publication = (TextView) itemView.findViewById(R.id.publication);
            this.quote = (CustomTextView) itemView.findViewById(R.id.quote);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
            this.ratingIcon = (ImageView) itemView.findViewById(R.id.iv_rating);
            this.avatarWrapper = itemView.findViewById(R.id.avatar_wrapper);
            this.spoiler = (TextView) itemView.findViewById(R.id.spoiler);
            this.line = itemView.findViewById(R.id.line);
            this.cardView = itemView.findViewById(R.id.cardview);

            if(PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
                if(cardView != null) {
                    cardView.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Sets every view it uses, since holders are recycled: the avatar wrapper and line are shown
     * and the icon is hidden.
     */
    private void bindComment(final ReviewViewHolder holder, final Comment comment) {
        holder.avatarWrapper.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);

        // The default avatar goes in first, so a recycled card never shows the previous author
        // while a new avatar loads or when none exists.
        holder.avatar.setImageResource(R.drawable.user_trakt);
        // Each link of the user, images and avatar chain is checked before the full avatar URL is
        // loaded.
        if(comment.getUser() != null &&
                comment.getUser().getImages() != null &&
                comment.getUser().getImages().getAvatar() != null &&
                !TextUtils.isEmpty(comment.getUser().getImages().getAvatar().getFull())) {
            ImageLoader.loadImage(activity, comment.getUser().getImages().getAvatar().getFull(), R.drawable.user_trakt, R.drawable.user_trakt, holder.avatar);
        }

        // Name and username read getUser() without a check, so each comment needs a user. With a
        // name, the name is the title and the username goes below; without one, the username is
        // the title and the second line hides.
        if(!TextUtils.isEmpty(comment.getUser().getName())) {
            holder.critic.setText(comment.getUser().getName());
            holder.publication.setText(comment.getUser().getUsername());
            holder.publication.setVisibility(View.VISIBLE);
        } else {
            holder.critic.setText(comment.getUser().getUsername());
            holder.publication.setVisibility(View.GONE);
        }

        if(comment.isSpoiler()) {
            holder.spoiler.setVisibility(View.VISIBLE);
        } else {
            holder.spoiler.setVisibility(View.GONE);
        }

        if(comment.getCreatedAt() != null) {
            holder.date.setText(DateTimeUtils.formatFullDate(comment.getCreatedAt()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // Ratings above 0 show a badge picked by UiUtils.getBadgeResId; 0 or below hides the
        // badge.
        if(comment.getUserRating() > 0) {
            holder.ratingIcon.setVisibility(View.VISIBLE);
            holder.ratingIcon.setImageResource(UiUtils.getBadgeResId(comment.getUserRating()));
        } else {
            holder.ratingIcon.setVisibility(View.GONE);
        }

        // The text is parsed as HTML. reveal() is called for non-spoilers because a recycled view
        // may still be concealed.
        holder.quote.setText(UiUtils.fromHtmlText(comment.getComment()));

        if(comment.isSpoiler()) {
            holder.quote.conceal();
        } else {
            holder.quote.reveal();
        }

        // Only comments with a positive id get a working listener; the rest keep the empty one
        // from onBindViewHolder.
        if(comment.getId() > 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // First tap reveals a hidden spoiler, later taps open the comment page
                    if(holder.quote.isConcealed()) {
                        holder.quote.reveal();
                    } else {
                        IntentFactory.openUrl(activity, "https://trakt.tv/comments/" + String.valueOf(comment.getId()), accentColor);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Review review = getReview(position);

        // The empty listener replaces any left on a recycled card, so a comment with id 0 or less
        // cannot open another comment's page.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });

        // Every item must be a Comment; any other Review type would throw ClassCastException here.
        bindComment((ReviewViewHolder) holder, (Comment) review);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cards use card_review; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_review, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Null for indexes at or past the end.
     */
    public Review getReview(int i) {
        if(i >= reviews.size()) {
            return null;
        }

        return reviews.get(i);
    }

    /**
     * Runs on the calling thread without posting, and reviews must be non-null for addAll.
     * synchronized stops two calls from interleaving their clear and addAll.
     */
    public synchronized void setReviews(List<Review> reviews) {
        this.reviews.clear();
        this.reviews.addAll(reviews);
        notifyDataSetChanged();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }
}
