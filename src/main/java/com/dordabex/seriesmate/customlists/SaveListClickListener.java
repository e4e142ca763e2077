/*
 * Save-button handler for the list form. It copies the form values into the CustomList inside a
 * Realm transaction, then asks Trakt to create the list or to update it depending on isEdit. Its
 * fields are package-visible so that CreateListCallback can dismiss the form and reopen the picker
 * with the same context.
 */
package com.dordabex.seriesmate.customlists;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dordabex.apihelper.api.trakt.TraktApi;
import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.sync.TraktUpdaterManager;
import com.dordabex.seriesmate.utils.UiUtils;

import io.realm.Realm;

import retrofit2.Response;

/**
 * Listener for the save button. Stores the entered values in the list and
 * creates or updates it on Trakt.
 *
 */
final class SaveListClickListener implements View.OnClickListener {
    final Realm realm;
    final CustomList list;
    final boolean isEdit;
    final Dialog dialog;
    final Activity activity;
    final Show show;
    final TraktItem traktItem;
    /**
     * The form's layout, used as the Snackbar anchor when a create fails.
     */
    final View view;

    SaveListClickListener(Realm realm, CustomList list, boolean isEdit, Dialog dialog, Activity activity, Show show, TraktItem traktItem, View view) {
        this.realm = realm;
        this.list = list;
        this.isEdit = isEdit;
        this.dialog = dialog;
        this.activity = activity;
        this.show = show;
        this.traktItem = traktItem;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The values come from AddCustomListDialog's static views, that is, from the form shown
        // last. executeTransaction runs synchronously, so the list holds the new values before the
        // request is sent.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                list.setName(AddCustomListDialog.nameInput.getText().toString());
                list.setDescription(AddCustomListDialog.descriptionInput.getText().toString());
                list.setDisplayNumbers(AddCustomListDialog.displayNumbersCheckBox.isChecked());
                // Privacy is stored as the text "public" or "private", the same value
                // AddCustomListDialog checks when filling in the checkbox.
                list.setPrivacy(AddCustomListDialog.publicCheckBox.isChecked() ? "public" : "private");
            }
        });

        if (!isEdit) {
            TraktApi.getInstance().createCustomList(list, new CreateListCallback(this));
        } else {
            TraktApi.getInstance().updateCustomList(list, new TraktApi.ApiResultCallback<CustomList>() {
                @Override
                public void onResult(Response response, boolean success, CustomList data) {
                    // An edit does not reopen the picker: success only dismisses the form and
                    // refreshes lists from Trakt, while failure leaves the form open.
                    if (success) {
                        dialog.dismiss();
                        TraktUpdaterManager.getInstance().updateCustomLists();
                    }
                    UiUtils.showResultMessage(activity, success);
                }
            });
        }
    }

}
