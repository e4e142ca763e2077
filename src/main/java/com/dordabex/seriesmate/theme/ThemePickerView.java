/*
 * A scrolling picker that shows the colors from R.array.theme_colors as a centered grid of tinted
 * circles, four per row, with a check icon on the current color. Below the grid are three
 * checkboxes for the dark, black and automatic dark backgrounds. A tap on a color records its
 * string and reports it through the callback. A checked option unchecks the other boxes and writes
 * their preferences before reporting its state. The content is built once, in the constructor, and
 * the callback set later is read only when a tap happens.
 */
package com.dordabex.seriesmate.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.utils.PreferenceUtils;
import com.dordabex.seriesmate.utils.UiUtils;

public class ThemePickerView extends ScrollView {

    private Context context;
    /**
     * Empty until a color is tapped; while empty, the highlight falls back to the saved theme
     * color from preferences.
     */
    private String selectedColor;
    /**
     * Number of circles per row; it also sets how many rows the grid needs.
     */
    private int columns = 4;
    private int paddingDp = 25;
    /**
     * Margin in dp around each circle, so neighbouring circles do not touch.
     */
    private int marginDp = 3;

    /**
     * May be null; each handler checks it before calling.
     */
    private ThemeDialog.ThemeCallback callback;

    public ThemePickerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The padding is given in dp and converted to pixels here, so the spacing looks the same
        // on any screen density.
        int padding = (int) UiUtils.dpToPx(this.context, paddingDp);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(layoutParams);

        buildContent();
    }

    private void buildContent() {

        // A ScrollView can hold only one direct child, so old content is removed before the single
        // container is added.
        removeAllViews();

        // main container
        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

        addView(mainLinearLayout);

        // grid of colors
        int selectedColorInt = PreferenceUtils.getThemeColor(context);

        LinearLayout linearLayoutRow;
        LinearLayout.LayoutParams linearLayoutRowParams;

        LinearLayout colorsGrid = new LinearLayout(context);
        LinearLayout.LayoutParams colorsGridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        colorsGrid.setOrientation(LinearLayout.VERTICAL);
        colorsGrid.setLayoutParams(colorsGridParams);


        String[] colors = context.getResources().getStringArray(R.array.theme_colors);

        // Rounds up: 10 colors in 4 columns gives 2 rows and a remainder of 2, so 3 rows, with 2
        // circles in the last one.
        int rows = colors.length / columns;
        int remainder = colors.length % columns;
        if (remainder > 0) {
            rows++;
        }

        // rows of colors
        for (int i = 0; i < rows; i++) {
            // columns for each row
            linearLayoutRow = new LinearLayout(context);
            linearLayoutRowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            linearLayoutRow.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayoutRowParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 1 lets each row share the spare height of the vertical grid.
            linearLayoutRowParams.weight = 1;
            linearLayoutRow.setLayoutParams(linearLayoutRowParams);

            for (int j = 0; j < columns; j++) {
                // Skips the empty cells of a short last row; with 10 colors, row 2 stops at j = 2
                // because index 10 is out of range.
                if ((columns * i) + j < colors.length) {
                    final String color = colors[(columns * i) + j];
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, which would stop the whole view from being built.
                    int colorInt = Color.parseColor(color);

                    // setup color rounded edges
                    Drawable coloredDrawable = UiUtils.tintDrawable(context, R.drawable.circle50dp, colorInt);

                    FrameLayout frameLayout = new FrameLayout(context);
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    frameLayoutParams.gravity = Gravity.CENTER;
                    frameLayout.setLayoutParams(frameLayoutParams);

                    AppCompatImageView imageView = new AppCompatImageView(context);

                    UiUtils.setBackgroundCompat(imageView, coloredDrawable);
                    FrameLayout.LayoutParams imageLayoutParams;

                    int margin = (int) UiUtils.dpToPx(context, marginDp);

                    imageLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    imageLayoutParams.setMargins(margin, margin, margin, margin);
                    imageView.setLayoutParams(imageLayoutParams);

                    frameLayout.addView(imageView);


                    // A tapped string is compared without regard to case; otherwise the parsed
                    // value is compared with the saved int, so "#ff0000" and "#FF0000" both match
                    // 0xFFFF0000.
                    if ((!TextUtils.isEmpty(selectedColor) && selectedColor.equalsIgnoreCase(color))
                            || (TextUtils.isEmpty(selectedColor) && selectedColorInt == colorInt)) {

                        // The check icon is placed centered in the same frame, so it sits on top
                        // of the circle.
                        AppCompatImageView imageView2 = new AppCompatImageView(context);
                        FrameLayout.LayoutParams imageLayoutParams2;

                        imageLayoutParams2 = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        imageLayoutParams2.gravity = Gravity.CENTER;

                        imageView2.setImageResource(R.drawable.ic_check_circle_white_48px);
                        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView2.setLayoutParams(imageLayoutParams2);
                        frameLayout.addView(imageView2);
                    }

                    // The tag carries the color string to the click handler, so the handler does
                    // not capture the loop variable.
                    frameLayout.setTag(color);

                    frameLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ThemeDialog closes the dialog when it receives this event.
                            selectedColor = (String) v.getTag();
                            if (callback != null) {
                                callback.onColorSelected(selectedColor);
                            }
                        }
                    });

                    linearLayoutRow.addView(frameLayout);
                }
            }

            colorsGrid.addView(linearLayoutRow);
        }

        // Declared final so that each checkbox's listener can uncheck the other two.
        final CheckBox darkBackgroundCheckbox = new CheckBox(context);
        final CheckBox blackBackgroundCheckbox = new CheckBox(context);
        final CheckBox autoDarkBackgroundCheckbox = new CheckBox(context);

        darkBackgroundCheckbox.setText(R.string.dark_background);
        LinearLayout.LayoutParams linearLayoutRowParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutRowParams2.topMargin = (int) UiUtils.dpToPx(context, 10);

        darkBackgroundCheckbox.setLayoutParams(linearLayoutRowParams2);
        // Checked when the white theme preference is off.
        darkBackgroundCheckbox.setChecked(!PreferenceUtils.isWhiteTheme(context));

        darkBackgroundCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking dark clears the black and auto preferences; unchecking writes no
                // preference. The callback gets the inverted state, true when the box is now
                // unchecked.
                if (darkBackgroundCheckbox.isChecked()) {
                    blackBackgroundCheckbox.setChecked(false);
                    PreferenceUtils.setAmoledTheme(context, false);
                    PreferenceUtils.setAutoDarkTheme(context, false);
                }
                if (callback != null) {
                    callback.onDarkBackgroundChanged(!darkBackgroundCheckbox.isChecked());
                }
            }
        });

        blackBackgroundCheckbox.setText(R.string.black_background);
        LinearLayout.LayoutParams linearLayoutRowParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutRowParams3.topMargin = (int) UiUtils.dpToPx(context, 6);

        blackBackgroundCheckbox.setLayoutParams(linearLayoutRowParams3);
        blackBackgroundCheckbox.setChecked(PreferenceUtils.isAmoledTheme(context));

        blackBackgroundCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking black unchecks dark and writes the white theme on and the auto dark
                // theme off; the checked state is reported as it is.
                if (blackBackgroundCheckbox.isChecked()) {
                    darkBackgroundCheckbox.setChecked(false);
                    PreferenceUtils.setWhiteTheme(context, true);
                    PreferenceUtils.setAutoDarkTheme(context, false);
                }
                if (callback != null) {
                    callback.onBlackBackgroundChanged(blackBackgroundCheckbox.isChecked());
                }
            }
        });

        autoDarkBackgroundCheckbox.setText(R.string.auto_dark_theme);
        LinearLayout.LayoutParams linearLayoutRowParams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutRowParams4.topMargin = (int) UiUtils.dpToPx(context, 6);

        autoDarkBackgroundCheckbox.setLayoutParams(linearLayoutRowParams4);
        autoDarkBackgroundCheckbox.setChecked(PreferenceUtils.isAutoDarkTheme(context));

        autoDarkBackgroundCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking auto unchecks both other boxes and writes the white theme on and the
                // black theme off before reporting.
                if (autoDarkBackgroundCheckbox.isChecked()) {
                    darkBackgroundCheckbox.setChecked(false);
                    blackBackgroundCheckbox.setChecked(false);
                    PreferenceUtils.setWhiteTheme(context, true);
                    PreferenceUtils.setAmoledTheme(context, false);
                }
                if (callback != null) {
                    callback.onAutoDarkChanged(autoDarkBackgroundCheckbox.isChecked());
                }
            }
        });

        // The order of adding sets the layout: the grid first, then the dark, black and auto
        // checkboxes.
        mainLinearLayout.addView(colorsGrid);

        mainLinearLayout.addView(darkBackgroundCheckbox);
        mainLinearLayout.addView(blackBackgroundCheckbox);
        mainLinearLayout.addView(autoDarkBackgroundCheckbox);

    }

    public void setCallback(ThemeDialog.ThemeCallback callback) {
        this.callback = callback;
    }

}
