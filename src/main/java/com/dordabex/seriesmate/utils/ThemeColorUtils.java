/*
 * Derives colors from the user's stored theme color, read through PreferenceUtils.getThemeColor.
 * These colors are applied to the toolbar background and to the task description shown in recents.
 * Darker shades are made by scaling the HSV value component.
 */
package com.dordabex.seriesmate.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dordabex.seriesmate.R;

public class ThemeColorUtils {

    public static void updateTaskDescription(final Activity activity) {
        setTaskDescriptionColor(activity, getPrimaryColor(activity));
    }

    public static void setTaskDescriptionColor(Activity activity, int color) {
        // Task descriptions with a color need API 21, so older versions are skipped. The
        // TaskDescription carries no label or icon, only the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = UiUtils.darkenColor(color, 0.9f);
            activity.setTaskDescription(new ActivityManager.TaskDescription(null, null, color));
        }
    }

    public static int darkenColor(final int color, final int percatange) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // percatange is out of 100: 50 halves the value, so a value of 0.8 becomes 0.4, and 100
        // leaves the color unchanged.
        hsv[2] *= (float)percatange / 100.0f; // value component
        return Color.HSVToColor(hsv);
    }

    public static int getPlaceholderColor(final Context context) {
        return ContextCompat.getColor(context, R.color.placeholder);
    }

    public static int getDarkerThemeColor(final Context context) {
        final float[] hsv = new float[3];
        Color.colorToHSV(getPrimaryColor(context), hsv);
        // Keeps 60% of the brightness and leaves hue and saturation unchanged.
        hsv[2] *= 0.6f;
        return Color.HSVToColor(hsv);
    }

    public static int getPrimaryColor(final Context context) {
        return PreferenceUtils.getThemeColor(context);
    }

    public static void applyToolbarColor(final Activity activity,
                                         final Toolbar toolbar) {

        if (toolbar == null) {
            return;
        }

        toolbar.setBackgroundColor(ThemeColorUtils.getPrimaryColor(activity));
    }

}
