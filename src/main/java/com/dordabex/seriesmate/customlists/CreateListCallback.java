/*
 * Handles Trakt's answer to a create-list request. On success it closes the form, asks
 * TraktUpdaterManager to refresh custom lists and reopens the picker with the activity, realm,
 * show and item held by the listener. Either way a Snackbar reports the outcome.
 */
package com.dordabex.seriesmate.customlists;

import com.google.android.material.snackbar.Snackbar;
import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;

import retrofit2.Response;

/**
 * API result callback for creating a list.
 *
 */
class CreateListCallback implements TraktApi.ApiResultCallback<CustomList> {
    final SaveListClickListener saveListClickListener;

    CreateListCallback(SaveListClickListener saveListClickListener) {
        this.saveListClickListener = saveListClickListener;
    }

    @Override
    public void onResult(Response response, boolean success, CustomList list) {
        // On failure the form stays open, so the entered values remain and save can be tapped
        // again.
        if (success) {
            // close the dialog and refresh the custom lists
            saveListClickListener.dialog.dismiss();
            TraktUpdaterManager.getInstance().updateCustomLists();

            // show all lists again
            CustomListsDialog dialog = CustomListsDialog.getInstance();
            dialog.showCustomLists(saveListClickListener.activity, saveListClickListener.realm, saveListClickListener.show, saveListClickListener.traktItem);
        }

        // Success anchors the Snackbar on the activity's content view because the form was just
        // dismissed; failure anchors it on the form's layout, which is still shown.
        Snackbar.make(success ? saveListClickListener.activity.findViewById(android.R.id.content) : saveListClickListener.view,
                saveListClickListener.activity.getString(success ? R.string.success : R.string.error),
                Snackbar.LENGTH_SHORT).show();
    }
}
