/*
 * Spaces the items of a RecyclerView grid with margins taken from the current theme, and forces
 * the width of items that fill only part of a row so the columns fit. The constructor reads the
 * theme's edge and collection margins once, using 0 when no theme is present, and derives the item
 * width and vertical margin from them. getItemOffsets then runs for each child, taking its span
 * size and index from grid layout params or working them out from the adapter position.
 */
package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;

public class CenterItemDecoration extends RecyclerView.ItemDecoration {

    private final int edgeMarginPx;
    private final int space, itemWidth;
    private final int marginTopBottom;
    private int layoutWidth = 0, layoutHeight = 0;
    private int spanCount;

    public CenterItemDecoration(int spanCount, int itemWidth) {
        this.spanCount = spanCount;
        this.edgeMarginPx = ConfigurationManager.getTheme().map(Theme::getEdgeMarginPx).orElse(0);
        this.space = ConfigurationManager.getTheme().map(Theme::getCollectionMarginPx).orElse(0);

        if (spanCount > 1) {
            // The cast applies to the difference before the integer division, so the result is
            // truncated; an itemWidth of 300, spanCount 3 and space 10 gives (300 - 2 * 20) / 3 =
            // 86.
            this.itemWidth = (int) ((float)itemWidth - (float)((spanCount - 1) * (space * 2))) / spanCount; // Subtract the margins from the average item width.
        } else {
            this.itemWidth = itemWidth;
        }

        // An edge margin of 16 px gives 12 px above and below each item.
        this.marginTopBottom = (int) (edgeMarginPx * 0.75f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(layoutWidth == 0) {
            layoutWidth = view.getLayoutParams().width;
        }

        if(layoutHeight == 0) {
            layoutHeight = view.getLayoutParams().height;
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        int spanSize, spanIndex;
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) layoutParams;
            spanSize = gridLayoutParams.getSpanSize();
            spanIndex = gridLayoutParams.getSpanIndex();
        } else {
            spanSize = 1;
            // Assumes one span per item, so the column is the position modulo spanCount; spanCount
            // must be nonzero on this path or the modulo throws.
            spanIndex = position % spanCount;
        }

        if (spanSize < 1 || spanIndex < 0) {
            return;
        }

        // Full-width items get only horizontal spacing, and their top, bottom and width are left
        // as they are.
        if (spanSize == spanCount) {
            // Occupying entire row
            outRect.left = space;
            outRect.right = space;
        } else {
            // Occupying part of the row

            float left;
            float right;

            if (spanIndex == 0) {
                // set left margin on first column
                left = space / 2f;
            } else {
                // Outer edges take half the space and inner edges a third; with space 10 the first
                // column gets left 5 and right 3 after truncation.
                left = space / 3f;
            }

            if (spanIndex == spanCount - 1) {
                // set right margin on last column
                right = space / 2f;
            } else {
                right = space / 3f;
            }

            // A side is set only while it is still zero, so a nonzero value already in outRect is
            // kept.
            if(outRect.left == 0) {
                outRect.left = (int) left;
            }

            if(outRect.right == 0) {
                outRect.right = (int) right;
            }

            outRect.top = marginTopBottom;
            outRect.bottom = marginTopBottom;

            // Writes straight into the view's layout params on every offset pass, so the layout
            // measures the width computed in the constructor.
            view.getLayoutParams().width = itemWidth; // Ensure the width is correct per adjustments made above.
        }
    }
}
