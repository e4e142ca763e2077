/*
 * Binds info rows, each with an optional title, description and link. A text view is shown only
 * when its field is non-empty and is hidden otherwise; this also resets rows that RecyclerView
 * recycles. The link shows item.title, but it appears only when item.subtitle is set. A click
 * passes subtitle and count to IntentFactory.openUrl.
 */
package com.dordabex.seriesmate.seriesprofile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.seriesmate.R;
import com.dordabex.seriesmate.model.ListItem;
import com.dordabex.seriesmate.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class ShowInfoAdapter extends RecyclerView.Adapter<ShowInfoAdapter.ShowInfoViewHolder> {

    private FragmentActivity activity;
    /**
     * Starts empty, so the count is 0 until setItems is called.
     */
    private List<ListItem> items = new ArrayList<>();

    public ShowInfoAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public ListItem getItem(int position) {
        // Positions past the end return null, and onBindViewHolder then leaves that row unbound.
        if (position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ShowInfoViewHolder holder, int position) {
        final ListItem item = getItem(position);
        if (item == null) return;

        // Each branch sets visibility both ways, because a reused holder may still show the
        // previous row's state.
        if (!TextUtils.isEmpty(item.key)) {
            holder.titleView.setText(item.key);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.value)) {
            holder.descriptionView.setText(item.value);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Whether the link shows depends on subtitle, not title. The item is captured so the click
        // opens that row's subtitle.
        if (!TextUtils.isEmpty(item.subtitle)) {
            holder.linkView.setText(item.title);
            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentFactory.openUrl(activity, item.subtitle, item.count);
                }
            });
        } else {
            holder.linkView.setVisibility(View.GONE);
        }
    }

    @Override
    public ShowInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_info_row, parent, false);
        return new ShowInfoViewHolder(view);
    }

    public void setItems(List<ListItem> items) {
        // Keeps the caller's list rather than a copy. Later changes the caller makes show only
        // after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three row views once for each holder.
     */
    public static class ShowInfoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public TextView linkView;

        public ShowInfoViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            linkView = (TextView) itemView.findViewById(R.id.link);
        }
    }
}
