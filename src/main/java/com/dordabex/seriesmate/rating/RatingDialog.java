/*
 * Builds and shows a bottom-anchored rating dialog for a show or episode, or sends a logged-out
 * user to the intro screen instead. The inflated bar and labels are stored in the static fields
 * and kept in step by a change listener. SaveClickListener reads the bar and persists the rating,
 * while the cancel button only notifies the listener. Analytics logs an event each time the dialog
 * opens.
 */
package com.dordabex.seriesmate.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordabex.apihelper.api.trakt.entities.Episode;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

/**
 * Bottom-sheet dialog for rating a show or episode. The views live in static fields, so
 * SaveClickListener reads the bar of the most recently shown dialog; they are cleared when it is
 * dismissed, so they do not keep its activity.
 */
public class RatingDialog {

    static RatingBar ratingBar;
    private static TextView ratingValueText;
    private static TextView ratingDescriptionText;

    /**
     * show supplies the show title for episodes and for the analytics event, and may be null; item
     * is the entity whose rating is read here and later written; listener may be null.
     */
    public static void showRatingDialog(final Activity activity, Realm realm, Show show, final TraktItem item, final RatingListener listener) {
        final DatabaseManager manager = DatabaseManager.getInstance();

        // Logged-out users get no dialog and no listener callback, because the method returns
        // right after starting the intro screen.
        if (!manager.isLoggedIn()) {
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rate_dialog, null);

        View saveButton = layout.findViewById(R.id.btn_save);
        View cancelButton = layout.findViewById(R.id.btn_cancel);
        TextView tvEpisodeTitle = layout.findViewById(R.id.tv_episode_title);
        TextView tvShowTitle = layout.findViewById(R.id.tv_show_name);

        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Runs on every dismissal, including save, the cancel button, and back or outside touches
        // allowed by setCancelable(true); only the cancel button calls onRatingCancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                ratingBar = null;
                ratingValueText = null;
                ratingDescriptionText = null;
            }
        });

        // Captured before the bar can change, so SaveClickListener can restore this value if the
        // remote save fails.
        final int userRating = item.getUserRating();

        // A show's own title already fills the main title, so the show line is hidden; for other
        // items with a null show, the layout's default visibility stands.
        if (item instanceof Show) {
            tvShowTitle.setVisibility(View.GONE);
        } else if (show != null) {
            tvShowTitle.setVisibility(View.VISIBLE);
            tvShowTitle.setText(show.getTitle());
        }

        if (item instanceof Episode) {
            // Season and Episode number
            tvEpisodeTitle.setText(activity.getString(R.string.list_episode_with_number,
                    UiUtils.formatPair(((Episode) item).getSeason(), ((Episode) item).getNumber()),
                    item.getTitle()));
        } else {
            tvEpisodeTitle.setText(item.getTitle());
        }

        saveButton.setOnClickListener(new SaveClickListener(realm, item, activity, show, listener, userRating, dialog));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRatingCancelled();
                }
                dialog.dismiss();
            }
        });

        ratingValueText = layout.findViewById(R.id.tvRating);
        ratingDescriptionText = layout.findViewById(R.id.tvRatingDescription);
        ratingBar = layout.findViewById(R.id.movieRatingBar);

        // With no saved rating (0 or less), the bar starts at 7 with matching labels, so saving
        // without touching the bar records 7, not 0.
        if (item.getUserRating() > 0) {
            ratingBar.setProgress(item.getUserRating());
            ratingValueText.setText(String.valueOf(item.getUserRating()));
            ratingDescriptionText.setText(activity.getString(UiUtils.getRatingDescriptionResId(item.getUserRating())));
        } else {
            ratingBar.setProgress(7);
            ratingValueText.setText(String.valueOf(7));
            ratingDescriptionText.setText(activity.getString(UiUtils.getRatingDescriptionResId(7)));
        }

        // Refreshes the labels each time the bar's rating changes.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                // Reads the integer progress rather than the float value; progress 0 means the
                // rating will be removed, so the value label shows the unrate text and the
                // description is blank.
                int rating = bar.getProgress();
                if (rating <= 0) {
                    ratingValueText.setText(activity.getString(R.string.unrate));
                    ratingDescriptionText.setText("");
                } else {
                    ratingValueText.setText(String.valueOf(rating));
                    ratingDescriptionText.setText(activity.getString(UiUtils.getRatingDescriptionResId(rating)));
                }
            }
        });

        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.popup_show);
        layout.startAnimation(slideUp);

        // show_title is added only when a show is given, so events for a bare item carry
        // item_title alone.
        Bundle params = new Bundle();
        if (show != null) {
            params.putString("show_title", show.getTitle());
        }
        params.putString("item_title", item.getTitle());
        FirebaseAnalytics.getInstance(activity)
                .logEvent("ratings_dialog", params);
    }

    /**
     * Rates the show itself by passing it as both the show and item arguments.
     */
    public static void showRatingDialogForShow(final Activity activity, Realm realm, final Show show, final RatingListener listener) {
        showRatingDialog(activity, realm, show, show, listener);
    }
}
