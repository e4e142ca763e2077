/*
 * Shows a full-screen title and description taken from the intent extras "title" and
 * "description". onCreate sets the layout and injects dependencies before populateDetails reads
 * the extras and wires up the views. A description containing an asterisk is converted from
 * Markdown to HTML; any other description is shown as plain text. Tapping the content area, the
 * description or the rotated expand button calls onBackPressed, which hides the title before the
 * normal back handling.
 */
package com.dordabex.seriesmate.userlists;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.anddown.AndDown;
import com.dordabex.seriesmate.BaseActivity2;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.components.injection.InjectorHolder;
import com.dordabex.seriesmate.utils.PreferenceUtils;

public class ListDetailsActivity extends BaseActivity2
{
    /**
     * Kept as a field so onBackPressed can hide it; it stays null when the intent has no extras,
     * which is why onBackPressed checks for null.
     */
    private TextView titleView;

    @Override
    public void onBackPressed()
    {
        // hide the title before leaving
        if (titleView != null && titleView.getVisibility() == View.VISIBLE)
        {
            titleView.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_details_activity);
        InjectorHolder.getComponent().inject(this);

        populateDetails();
    }

    private void populateDetails()
    {
        Intent detailsIntent = getIntent();
        // Without extras nothing is wired up, so no click handlers exist and titleView stays null.
        if (detailsIntent == null || detailsIntent.getExtras() == null)
        {
            return;
        }

        Bundle detailsArgs = detailsIntent.getExtras();
        // A missing key gives null, which TextUtils.isEmpty below treats the same as an empty
        // string.
        String title = detailsArgs.containsKey("title") ? detailsArgs.getString("title") : null;
        String description = detailsArgs.containsKey("description") ? detailsArgs.getString("description") : null;

        TextView descriptionView = (TextView) findViewById(R.id.tv_details);
        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.view_gradient).setVisibility(View.GONE);
        ImageView collapseButton = (ImageView) findViewById(R.id.btn_expand);
        collapseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        // set the drawable rotation
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotates 0 to 180 degrees about the view's centre over 500 ms, and setFillAfter keeps the
        // final 180 degree angle once the animation ends.
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        collapseButton.setAnimation(rotateAnimation);

        // This does not return, so the title and click handlers below are still set up after the
        // back press has been requested.
        if (TextUtils.isEmpty(description))
        {
            onBackPressed();
        }

        if (!TextUtils.isEmpty(description))
        {
            // Only an asterisk switches to Markdown rendering, so text using other Markdown syntax
            // without any asterisk is shown raw.
            if (description.contains("*"))
            {
                AndDown andDown = new AndDown();
                String markup = andDown.markdownToHtml(description);
                descriptionView.setText(Html.fromHtml(markup));
            }
            else
            {
                descriptionView.setText(description);
            }
        }

        // An empty or missing title leaves titleView with whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        // close the details on tap
        View view = findViewById(R.id.content_view_details);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        if (PreferenceUtils.isAmoledTheme(activity) && view != null)
        {
            view.setBackgroundColor(Color.BLACK);
        }

        descriptionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
}
