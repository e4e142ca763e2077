// Stand-in for the AndroidX sticky-headers library's StickyRecyclerHeadersDecoration (timehop's
// library is built on the old support library): for a vertical list or grid it leaves room above
// the first row of each header group, draws the group's header there, and keeps the header of the
// top group pinned at the top until the next group's header pushes it up.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Drops the cached header views, so they are bound again from the adapter. */
    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsGroup(position) ? header(parent, position).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasHeader(position)) continue;
            boolean first = !pinned;
            if (!first && !(startsGroup(position) && position % columns() == 0)) continue;
            pinned = true;
            View header = header(parent, position);
            int top = child.getTop() - header.getHeight();
            if (first) {
                top = Math.max(parent.getPaddingTop(), top);
                View next = nextGroupStart(parent, i, adapter.getHeaderId(position));
                if (next != null) {
                    int nextTop = next.getTop() - header(parent, parent.getChildAdapterPosition(next)).getHeight();
                    top = Math.min(top, nextTop - header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int columns() {
        return Math.max(1, adapter.getNumColumns());
    }

    private boolean hasHeader(int position) {
        return position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
                && adapter.getHeaderId(position) >= 0;
    }

    /** True for the items of the first row of a header group. */
    private boolean startsGroup(int position) {
        if (!hasHeader(position)) return false;
        int above = position - columns();
        return above < 0 || adapter.getHeaderId(above) != adapter.getHeaderId(position);
    }

    private View nextGroupStart(RecyclerView parent, int from, long headerId) {
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position) && adapter.getHeaderId(position) != headerId) return child;
        }
        return null;
    }

    /** The header view of the position's group, bound and laid out to the list's width. */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder != null && holder.itemView.getWidth() == width) {
            return holder.itemView;
        }
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec = params != null && params.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
