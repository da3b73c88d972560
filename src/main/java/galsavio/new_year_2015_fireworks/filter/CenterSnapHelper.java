/*
 * Snap helper for linear RecyclerViews that lines the chosen item's leading edge up with the
 * padded start of the list. findSnapView picks the target through findCenterView, using a
 * horizontal or vertical OrientationHelper created lazily. calculateDistanceToFinalSnap then
 * returns, per axis, how far to scroll to bring that view to the start. Layout managers other than
 * LinearLayoutManager fall back to LinearSnapHelper's own behaviour.
 */
package galsavio.new_year_2015_fireworks.filter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSnapHelper extends LinearSnapHelper {
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Each helper is created once and reused afterwards, so it stays bound to the first layout
        // manager passed in.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private int distanceToCenter(View targetView, OrientationHelper helper) {
        // Positive when the view begins after the padded start, negative when it has scrolled past
        // it; e.g. decorated start 120 with start padding 16 gives 104 px to scroll forward.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    // Picks the first visible child if at least half of it is shown, otherwise the next one
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstChild = llm.findFirstVisibleItemPosition();
            // When the last item is completely visible no snap view is returned, so a fling that
            // reaches the end of the list is left where it stopped.
            boolean isLastItemEnd = (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1);
            if (firstChild == RecyclerView.NO_POSITION || isLastItemEnd) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);
            // A child counts when at least half of it is still showing; e.g. a 200 px child whose
            // decorated end is at 100 is chosen, while one ending at 99 hands over to the next
            // position.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                if (llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    // findViewByPosition gives null if that position is not laid out, which again
                    // means no snap.
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        } else
            return super.findSnapView(layoutManager);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView)
            throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }


    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
                                              View targetView) {
        int[] out = new int[2];
        // Only axes the layout manager can scroll get a nonzero distance; the other slot stays 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else
            return super.findSnapView(layoutManager);
    }

}
