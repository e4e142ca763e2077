/*
 * Persists the chosen rating when the save button is pressed. It writes the rating and favourite
 * flag to the local item in a Realm transaction, asks TraktSync to send it, and rolls both fields
 * back to the pre-dialog rating if that call reports failure.
 */
package com.dordabex.seriesmate.rating;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.sync.TraktSync;
import com.dordabex.seriesmate.sync.callback.ValueListener;

import io.realm.Realm;

final class SaveClickListener implements View.OnClickListener {
    final Realm realm;
    final TraktItem item;
    final Activity activity;
    final Show show;
    final RatingListener listener;
    /**
     * Rating the item had when the dialog opened, used as the rollback target.
     */
    final int userRating;
    final Dialog dialog;

    SaveClickListener(Realm realm, TraktItem item, Activity activity, Show show, RatingListener listener, int userRating, Dialog dialog) {
        this.realm = realm;
        this.item = item;
        this.activity = activity;
        this.show = show;
        this.listener = listener;
        this.userRating = userRating;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Read first, because dismissing the dialog below clears this static field.
        final int rating = RatingDialog.ratingBar.getProgress();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                item.setUserRating(rating);
                // A rating above 0 marks the item as a favourite; a rating of 0 clears the flag.
                item.setInFavorites(rating > 0);
            }
        });
        TraktSync.rateOnTrakt(activity, realm, show, item, new ValueListener() {
            @Override
            public void onValueChanged(boolean newValue) {
                if (newValue) {
                    if (listener != null) {
                        listener.onRatingSaved();
                    }
                } else {
                    // revert back if failed
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Example: an item at 0 that was rated 8 returns to rating 0 and
                            // leaves favourites; the listener hears nothing on failure.
                            item.setUserRating(userRating);
                            item.setInFavorites(userRating > 0);
                        }
                    });
                }
            }
        });
        dialog.dismiss();
    }
}
