/*
 * Singleton controller for the bottom-sheet dialog in which the user picks lists for an item.
 * showCustomLists requires a logged-in user, builds the dialog and a CustomListAdapter, and then
 * either shows the stored lists or starts a Trakt sync when none are stored. The loading flag, set
 * by refreshLists and cleared by onSyncFinished, drives updateViews, which switches between the
 * list, the empty view and the refresh spinner. Dismissing the dialog clears the activity and all
 * view references, so later sync events leave a closed dialog alone.
 */
package com.dordabex.seriesmate.customlists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.DatabaseManager;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.event.RefreshEvent;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.IntentFactory;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.ThemeColorUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting custom lists an item should be added to.
 *
 */
public class CustomListsDialog {

    /**
     * Created lazily on the first getInstance call; its state carries over from one dialog to the
     * next.
     */
    private static CustomListsDialog instance;
    private Activity activity;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected CustomListAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected View noResultsView;
    private List<CustomList> customLists = new ArrayList<>();
    /**
     * True from a refreshLists call until the next onSyncFinished call.
     */
    protected boolean loading = false;

    public static CustomListsDialog getInstance() {
        if (instance == null) {
            instance = new CustomListsDialog();
        }
        return instance;
    }

    /**
     * Does nothing once the dialog is dismissed, because dismissal sets activity to null.
     */
    private void refreshLists() {
        if (activity != null) {
            loading = true;
            TraktUpdaterManager.getInstance().updateCustomLists();
            refreshAdapter();
        }
    }

    /**
     * adapter is null before the first show and after dismissal, so nothing happens then.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            updateViews();
            adapter.reloadLists();
        }
    }

    public void onSyncFinished(RefreshEvent event) {
        // The flag is cleared even when no dialog is open, so a later dialog does not start in the
        // loading state.
        loading = false;
        if (adapter != null) {
            refreshAdapter();
        }
    }

    /**
     * Shows the dialog.
     *
     * @param activity parent activity
     * @param show     item associated with the dialog
     * @param traktItem        item to add to the list
     */
    public void showCustomLists(Activity activity, Realm realm, Show show, TraktItem traktItem) {
        // Without a login no dialog is built and the intro screen is started instead.
        if (!DatabaseManager.getInstance().isLoggedIn()) {
            // user is not logged in
            activity.startActivity(IntentFactory.introIntent(activity));
            return;
        }

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.custom_lists_dialog, null);

        View addCustomList = layout.findViewById(R.id.btn_add_custom_list);
        View close = layout.findViewById(R.id.btn_ok);

        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Every dismissal, including the one before the form opens, drops the singleton's
        // references to the activity and the dialog's views.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CustomListsDialog.this.activity = null;
                layoutManager = null;
                recyclerView = null;
                adapter = null;
                refreshLayout = null;
                noResultsView = null;
            }
        });

        addCustomList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is dismissed before the form opens; the form's cancel button and a
                // successful create reopen it.
                dialog.dismiss();
                AddCustomListDialog.showAddCustomListDialog(activity,
                        realm,
                        show,
                        traktItem,
                        new CustomList(), false);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        recyclerView = layout.findViewById(R.id.recycler_view);
        refreshLayout = layout.findViewById(R.id.refresh_layout);
        noResultsView = layout.findViewById(R.id.no_results_wrapper);
        if (PreferenceUtils.isAmoledTheme(this.activity) && noResultsView != null) {
            noResultsView.setBackgroundColor(0xFF000000); // black
        }
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this.activity, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CustomListAdapter(CustomListsDialog.this.activity, realm, show, traktItem, dialog, layout);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLists();
            }
        });

        refreshLayout.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(CustomListsDialog.this.activity));

        // customLists is assigned only here, so the empty checks in updateViews reflect the lists
        // stored when the dialog opened, not what the adapter loads later.
        customLists = DatabaseManager.getInstance().getCustomLists(realm);
        // With no stored lists a Trakt sync is started and the spinner is shown; otherwise the
        // stored lists are loaded into the adapter straight away.
        if (customLists.isEmpty()) {
            refreshLists();
        } else {
            refreshAdapter();
        }

        layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_show));

        Bundle bundle = new Bundle();
        // The count is logged as text; for example, four stored lists give "4".
        bundle.putString("number_lists", String.valueOf(customLists.size()));
        FirebaseAnalytics.getInstance(activity).logEvent("custom_lists_dialog", bundle);
    }

    protected void updateViews() {
        // refreshLayout is null when no dialog is shown, so the method returns without touching
        // any view.
        if (refreshLayout == null) {
            return;
        }

        // update loading indicator / view visibilities based on state
        if (loading) {
            // While loading, the recycler stays visible only if lists already exist, so existing
            // rows remain on screen during a refresh.
            if (customLists.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            noResultsView.setVisibility(View.GONE);
            // setRefreshing is posted to the layout's queue so it runs after pending layout work,
            // even if the view has not been laid out yet.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        } else if (customLists.isEmpty()) {
            // Not loading and no lists: the empty view is shown and the spinner is stopped.
            recyclerView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Not loading and lists exist: the lists are shown and the spinner is stopped.
            recyclerView.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
