/*
 * Measures a grid RecyclerView as the full size of its content, counting every adapter item.
 * onMeasure binds and measures each position through the recycler, adds the margins and hands the
 * view back. Sizes go into the shared childSize array, which keeps the last successful measurement
 * when a position throws. Along the orientation axis one child size is added per row or column;
 * across it the first child's size is used, and an EXACTLY spec replaces either total.
 */
package cn.com.dormetra.ui.adapter.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Running totals, reset at the start of each onMeasure call.
     */
    private int measuredWidth = 0, measuredHeight = 0;
    /**
     * Reused for every position; a position whose view throws keeps the previous position's size,
     * or 0 if no position has been measured yet.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        measuredWidth = 0;
        measuredHeight = 0;
        final int count = getItemCount();
        final int spanCount = getSpanCount();
        for (int i = 0; i < count; i++) {
            int childWidthSpec = (int) View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int childHeightSpec = (int) View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int[] computeSize = childSize;
            if (i < getItemCount()) {
                try {
                    // The view is bound for this position only to be measured; recycleView below
                    // hands it back to the recycler.
                    View child = recycler.getViewForPosition(i);
                    if (child != null) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                        final int hPadding = getPaddingLeft() + getPaddingRight();
                        final int vPadding = getPaddingTop() + getPaddingBottom();
                        // Padding is passed to getChildMeasureSpec so the child spec is reduced by
                        // the layout's padding; margins are added to the measured size afterwards.
                        child.measure(ViewGroup.getChildMeasureSpec(childWidthSpec, hPadding + 0, lp.width), ViewGroup.getChildMeasureSpec(childHeightSpec, vPadding + 0, lp.height));
                        computeSize[0] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                        computeSize[1] = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                        recycler.recycleView(child);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When getOrientation() is 0, width gains one child width per spanCount items and height is the
            // first child's height; otherwise the roles swap. For 5 items and spanCount 2, indices
            // 0, 2 and 4 add three widths.
            if (getOrientation() == 0) {
                if (i % spanCount == 0) {
                    measuredWidth = measuredWidth + computeSize[0];
                }
                if (i == 0) {
                    measuredHeight = computeSize[1];
                }
            } else {
                // For example, with 5 items, spanCount 3 and children 100 tall, indices 0 and 3
                // give a height of 200.
                if (i % spanCount == 0) {
                    measuredHeight = measuredHeight + computeSize[1];
                }
                if (i == 0) {
                    measuredWidth = computeSize[0];
                }
            }
        }
        // EXACTLY falls through to the empty cases, so only EXACTLY changes the total; AT_MOST and
        // UNSPECIFIED keep the content sum, even when it is larger than widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        // The computed totals replace the default measurement of the grid layout.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
