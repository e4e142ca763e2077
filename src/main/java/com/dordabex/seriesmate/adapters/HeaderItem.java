/*
 * Shows an overview text block as a single RecyclerView row that can be expanded. Text containing
 * an asterisk is converted from markdown to HTML, and the view is limited to four lines. After
 * layout, an expand button, plus a gradient on the white theme, appears only when getLineCount
 * reports five or more lines. Tapping text of more than four lines hands the row view to the
 * expand listener; no images or rating are bound here.
 */
package com.dordabex.seriesmate.adapters;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.commonsware.cwac.anddown.AndDown;
import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.SeriesMateApp;
import com.dordabex.seriesmate.components.TextContent;
import com.dordabex.seriesmate.utils.AppConstants;
import com.dordabex.seriesmate.utils.PreferenceUtils;

import io.realm.Realm;

public class HeaderItem extends BaseMediaAdapter {

    /**
     * One converter per row, reused on every bind.
     */
    private AndDown markdown = new AndDown();
    private TextContent overview;
    private RecyclerViewAllItemsAdapter.ItemClickListener expandListener;

    protected HeaderItem(androidx.fragment.app.FragmentActivity activity, RefreshCallback listener, RecyclerView.Adapter adapter, RecyclerView recyclerView, TraktItem item, Realm realm, TextContent overview, RecyclerViewAllItemsAdapter.ItemClickListener expandListener) {
        super(activity, listener, adapter, recyclerView, item, realm);
        this.overview = overview;
        this.expandListener = expandListener;

    }


    /**
     * viewType and showOnLeft do not affect the result; every header uses the same card layout.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, boolean showOnLeft) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_details, parent, false);

        return new OverviewViewHolder(itemView);
    }

    @Override
    public int getViewType() {
        return AppConstants.pageLimit;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof OverviewViewHolder) {
            final OverviewViewHolder viewHolder = ((OverviewViewHolder) holder);
            // Text containing markdown markers is rendered as HTML
            if (overview.getText().contains("*")) {
                viewHolder.details.setText(Html.fromHtml(markdown.markdownToHtml(overview.getText())));
            } else {
                viewHolder.details.setText(overview.getText());
            }
            // Reset to four lines on each bind, so a recycled holder starts collapsed.
            viewHolder.details.setMaxLines(4);
            // The line count is known only after layout, so the check runs in a posted Runnable.
            // For example, 6 lines shows the button and 3 lines hides both the button and the
            // gradient.
            viewHolder.details.post(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.details.getLineCount() < 5) {
                        viewHolder.expandButton.setVisibility(View.GONE);
                        viewHolder.gradientView.setVisibility(View.GONE);
                    } else {
                        viewHolder.expandButton.setVisibility(View.VISIBLE);

                        // The gradient appears only on the white theme without AMOLED.
                        if (!PreferenceUtils.isWhiteTheme(activity) || PreferenceUtils.isAmoledTheme(activity)) {
                            viewHolder.gradientView.setVisibility(View.GONE);
                        } else {
                            viewHolder.gradientView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            viewHolder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on text of four lines or fewer do nothing; the listener receives the
                    // whole row view, not the text view.
                    if (viewHolder.details.getLineCount() > 4) {
                        if (expandListener != null) {
                            expandListener.onClick2(viewHolder.itemView);
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean isDataValid() {
        // Header rows are never hidden for invalid data.
        return true;
    }

    public static class OverviewViewHolder extends RecyclerView.ViewHolder {
        public TextView details;
        public View gradientView;
        public View expandButton;

        public OverviewViewHolder(View itemView) {
            super(itemView);
            details = (TextView) itemView.findViewById(R.id.tv_details);
            gradientView = itemView.findViewById(R.id.view_gradient);
            expandButton = itemView.findViewById(R.id.btn_expand);
            // On the AMOLED theme the row background is forced to black.
            if (PreferenceUtils.isAmoledTheme(SeriesMateApp.getAppContext())) {
                itemView.setBackgroundColor(Color.BLACK);
            }
        }
    }
}
