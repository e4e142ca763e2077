package com.dordabex.seriesmate.components.gravity;

import android.view.Gravity;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that, after a scroll or fling, the item nearest to the list's start
 * (or end) edge lines up with that edge. Any other gravity snaps to the centre, as
 * LinearSnapHelper does.
 */
public class ListGravityHelper extends LinearSnapHelper {

    private final int gravity;
    private OrientationHelper horizontalHelper;

    public ListGravityHelper(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Attaches this helper to the list. A helper attached to it before is detached first, so
     * lists that are filled again can call this on every fill.
     */
    public void attachTo(RecyclerView recyclerView) {
        RecyclerView.OnFlingListener previous = recyclerView.getOnFlingListener();
        if (previous instanceof ListGravityHelper) {
            ((ListGravityHelper) previous).attachToRecyclerView(null);
        }
        attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!isEdgeGravity() || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        int distance = alignsToRight(layoutManager)
                ? helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding()
                : helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        return new int[]{distance, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!isEdgeGravity() || !layoutManager.canScrollHorizontally()
                || !(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
        // Once the list is scrolled to its far end no item can line up with the edge any more,
        // so it is left where it is.
        int lastPosition = layoutManager.getItemCount() - 1;
        if (linearManager.findLastCompletelyVisibleItemPosition() == lastPosition
                && linearManager.findFirstCompletelyVisibleItemPosition() != 0) {
            return null;
        }
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        boolean right = alignsToRight(layoutManager);
        int edge = right ? helper.getEndAfterPadding() : helper.getStartAfterPadding();
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int childEdge = right ? helper.getDecoratedEnd(child) : helper.getDecoratedStart(child);
            int distance = Math.abs(childEdge - edge);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private boolean isEdgeGravity() {
        return gravity == Gravity.START || gravity == Gravity.END;
    }

    /**
     * START means the left edge unless the list runs right to left; END the opposite.
     */
    private boolean alignsToRight(RecyclerView.LayoutManager layoutManager) {
        boolean rtl = layoutManager.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
        return (gravity == Gravity.END) != rtl;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
