// Stand-in for the AndroidX sticky-headers library's StickyRecyclerHeadersAdapter (timehop's
// library is built on the old support library): the adapter side of StickyRecyclerHeadersDecoration.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /** Items with the same id share a header; a negative id means no header. */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();

    /** Items per grid row; a header spans the whole row and groups start on a new row. */
    int getNumColumns();
}
