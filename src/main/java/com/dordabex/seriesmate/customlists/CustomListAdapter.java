/*
 * RecyclerView adapter that lists the user's custom lists, with a checkbox showing whether
 * traktItem is in each one. Tapping a row or its checkbox calls toggleListItem, which sends an add
 * or remove request to Trakt and, on success, mirrors the change in the list's stored item ids
 * inside a Realm transaction. Rows are loaded only by reloadLists, which CustomListsDialog calls
 * after setup and after syncs; until then getItemCount returns zero.
 */
package com.dordabex.seriesmate.customlists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.SyncResponse;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Populates the custom list dialog.
 *
 */
public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.CustomListViewHolder> {

    /**
     * Replaced as a whole by reloadLists; it starts empty so no rows are shown before the first
     * reload.
     */
    private List<CustomList> lists = new ArrayList<>();
    private Activity activity;
    private TraktItem traktItem;
    private Show show;
    /**
     * Root view of the picker dialog, used as the Snackbar anchor for add and remove results.
     */
    private View dialogView;
    private Realm realm;

    public static class CustomListViewHolder extends RecyclerView.ViewHolder {
        // each view contains a text and check box
        public TextView nameView;
        public CheckBox checkBox;

        public CustomListViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_userlist);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_custom_list);
        }
    }

    public CustomListAdapter(Activity activity, Realm realm, Show show, TraktItem traktItem,
                             Dialog dialog, View dialogView) {
        this.activity = activity;
        this.traktItem = traktItem;
        this.show = show;
        this.dialogView = dialogView;
        this.realm = realm;
    }

    /**
     * The action is chosen from the stored membership, not from the checkbox: if the list's item
     * ids already contain traktItem's ids it removes, otherwise it adds. When the response arrives
     * the checkbox is set to the resulting membership, so a failed remove re-checks it and a
     * failed add unchecks it. fromCheckBox is true when the click on the checkbox has already
     * flipped it.
     */
    private void toggleListItem(final CustomListViewHolder holder, final CustomList list, boolean fromCheckBox) {
        if (list.getItemsIds().contains(traktItem.getIds())) {
            TraktApi.getInstance().removeFromCustomList(list, show, traktItem, new TraktApi.ApiResultCallback<SyncResponse>() {
                @Override
                public void onResult(Response response, boolean success, SyncResponse data) {
                    if (success) {
                        // A separate default Realm instance is opened just for this write and
                        // closed right after the transaction.
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                list.getItemsIds().remove(traktItem.getIds());
                            }
                        });
                        realm.close();
                    }
                    if (activity != null && dialogView != null) {
                        Snackbar.make(dialogView,
                                activity.getString(success ? R.string.success : R.string.error),
                                Snackbar.LENGTH_SHORT).show();
                    }
                    // Success means the item is no longer in the list, so the box is unchecked;
                    // failure restores the checked state.
                    holder.checkBox.setChecked(!success);
                }
            });
        } else {
            TraktApi.getInstance().addToTraktList(list, show, traktItem, new TraktApi.ApiResultCallback<SyncResponse>() {
                @Override
                public void onResult(Response response, boolean success, SyncResponse data) {
                    if (success) {
                        Realm realm =Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // copyToRealmOrUpdate stores the ids as a managed object,
                                // inserting it or updating one with the same primary key, before
                                // adding it to the list's managed collection.
                                list.getItemsIds().add(realm.copyToRealmOrUpdate(traktItem.getIds()));
                                // When the ids carry no positive Trakt id (for example 0), a full
                                // custom-list refresh from Trakt is started.
                                if (traktItem.getIds().getTrakt() <= 0) {
                                    TraktUpdaterManager.getInstance().updateCustomLists();
                                }
                            }
                        });
                        realm.close();
                    }
                    if (activity != null && dialogView != null) {
                        Snackbar.make(dialogView,
                                activity.getString(success ? R.string.success : R.string.error),
                                Snackbar.LENGTH_SHORT).show();
                    }
                    holder.checkBox.setChecked(success);
                }
            });
        }

        // A row tap flips the box at once as feedback before the response arrives; a checkbox tap
        // has already flipped it, and flipping it again would undo the click.
        if (!fromCheckBox) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }
    }

    /**
     * Returns null for positions at or past the end instead of throwing; for example, position 3
     * with 3 lists gives null.
     */
    public CustomList getItem(int position) {
        if (position >= lists.size()) {
            return null;
        }

        return lists.get(position);
    }

    @Override
    public void onBindViewHolder(final CustomListViewHolder holder, int position) {
        final CustomList list = getItem(position);
        if (list != null) {
            holder.nameView.setText(list.getName());
            // An empty id list counts as not containing the item, so contains is not called.
            if (!list.getItemsIds().isEmpty()) {
                holder.checkBox.setChecked(list.getItemsIds().contains(traktItem.getIds()));
            } else {
                holder.checkBox.setChecked(false);
            }

            // The listeners are set again on every bind, so a recycled holder acts on the list it
            // now shows and not on the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleListItem(holder, list, false);
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleListItem(holder, list, true);
                }
            });
        }
    }

    @Override
    public CustomListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_lists, parent, false);
        return new CustomListViewHolder(view);
    }

    public void reloadLists() {
        // Posting to the main looper lets callers on any thread trigger a reload while the Realm
        // query and notifyDataSetChanged run on the UI thread, since a Realm instance may only be
        // used on the thread that opened it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lists = DatabaseManager.getInstance().getCustomLists(realm);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
