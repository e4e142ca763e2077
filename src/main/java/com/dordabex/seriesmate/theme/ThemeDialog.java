/*
 * Shows a ThemePickerView inside an AlertDialog and passes its events on to the caller's callback,
 * which may be null. Each picked color or checkbox change is forwarded and then closes the dialog.
 * The dismiss listener then reports onDismissed, so after a pick the caller gets the choice first
 * and onDismissed second.
 */
package com.dordabex.seriesmate.theme;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dordabex.seriesmate.R;

public class ThemeDialog {

    /**
     * The boolean arguments are checkbox states from ThemePickerView; onDarkBackgroundChanged gets
     * true when the dark checkbox has just been unchecked.
     */
    public interface ThemeCallback {
        void onBlackBackgroundChanged(boolean isDark);
        void onDarkBackgroundChanged(boolean isDark);
        void onAutoDarkChanged(boolean isAuto);
        void onColorSelected(String primaryColor);
        void onDismissed();
    }

    public static void showThemeDialog(Context context, final ThemeCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.theme));
        ThemePickerView themePickerView = new ThemePickerView(context);
        builder.setView(themePickerView);
        builder.create();
        // show() builds the dialog and displays it; the listeners below are attached to this
        // instance.
        final AlertDialog dialog = builder.show();

        // Runs on every close, whether from back, a tap outside or the dismiss() calls below, so
        // the caller gets onDismissed once per close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        // Wraps the caller's callback so each choice also closes the dialog.
        themePickerView.setCallback(new ThemeCallback() {
            @Override
            public void onBlackBackgroundChanged(boolean isDark) {
                if (callback != null) {
                    callback.onBlackBackgroundChanged(isDark);
                }
                dialog.dismiss();
            }

            @Override
            public void onAutoDarkChanged(boolean isAuto) {
                if (callback != null) {
                    callback.onAutoDarkChanged(isAuto);
                }
                dialog.dismiss();
            }

            // Forwarded without closing, because this event already means the dialog is going
            // away.
            @Override
            public void onDismissed() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onColorSelected(String primaryColor) {
                if (callback != null) {
                    callback.onColorSelected(primaryColor);
                }
                dialog.dismiss();
            }

            @Override
            public void onDarkBackgroundChanged(boolean isWhiteTheme) {
                if (callback != null) {
                    callback.onDarkBackgroundChanged(isWhiteTheme);
                }
                dialog.dismiss();
            }
        });

    }

}
