/*
 * Builds a bottom-sheet form for creating or editing a CustomList and fills its fields from the
 * given list. The save button goes to SaveListClickListener and the cancel button may reopen the
 * list picker. The four input views are kept in static fields so SaveListClickListener can read
 * them when save is tapped, which means they always refer to the most recently shown form. In
 * create mode the caller passes a new CustomList with isEdit false, and both cancel and a
 * successful create lead back to CustomListsDialog.
 */
package com.dordabex.seriesmate.customlists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dordabex.apihelper.api.trakt.entities.CustomList;
import com.dordabex.apihelper.api.trakt.entities.Show;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;

import io.realm.Realm;

/**
 * Dialog for creating or editing a custom list.
 *
 */
public class AddCustomListDialog {

    /**
     * Assigned on each call to showAddCustomListDialog and read by SaveListClickListener.onClick;
     * they are null until the first call and afterwards hold the views of the last form shown.
     */
    static EditText nameInput;
    static EditText descriptionInput;
    static CheckBox displayNumbersCheckBox;
    static CheckBox publicCheckBox;

    /**
     * Shows the dialog.
     *
     * @param activity           parent activity
     * @param show               item associated with the dialog
     * @param traktItem          item to add to the list
     * @param list               list to edit
     * @param isEdit             false if the dialog is opened for creating a list
     */
    public static void showAddCustomListDialog(Activity activity, Realm realm,
                                               Show show, TraktItem traktItem,
                                               CustomList list, boolean isEdit) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.add_custom_list, null);

        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        // The width fills the screen and the height fits the content; together with BOTTOM gravity
        // the form sits as a sheet at the bottom edge.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        View saveList = dialog.findViewById(R.id.btn_save);
        View cancelAddList = dialog.findViewById(R.id.btn_cancel);

        // The inflated layout is passed as the listener's view so that a failed create can anchor
        // its Snackbar inside the still-open form.
        saveList.setOnClickListener(new SaveListClickListener(realm, list, isEdit, dialog, activity, show, traktItem, layout));

        cancelAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only in create mode does cancel reopen the picker, because CustomListsDialog
                // dismissed itself before opening this form.
                if (!isEdit) {
                    CustomListsDialog dialog = CustomListsDialog.getInstance();
                    dialog.showCustomLists(activity, realm, show, traktItem);
                }
            }
        });

        nameInput = (EditText) dialog.findViewById(R.id.name);
        descriptionInput = dialog.findViewById(R.id.description);
        displayNumbersCheckBox = dialog.findViewById(R.id.cb_list_display_numbers);
        publicCheckBox = dialog.findViewById(R.id.cb_list_public);

        // A null or empty name or description leaves the field untouched, which is the case for a
        // new CustomList.
        if (!TextUtils.isEmpty(list.getName())) {
            nameInput.setText(list.getName());
        }
        if (!TextUtils.isEmpty(list.getDescription())) {
            descriptionInput.setText(list.getDescription());
        }

        displayNumbersCheckBox.setChecked(list.isDisplayNumbers());
        // Any privacy value other than "public" (compared ignoring case), including null, leaves
        // the box unchecked.
        publicCheckBox.setChecked("public".equalsIgnoreCase(list.getPrivacy()));

        layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_show));
    }

}
