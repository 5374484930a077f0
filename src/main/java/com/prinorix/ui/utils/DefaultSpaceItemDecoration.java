/*
 * Adds the same space on all four sides of every RecyclerView item, so neighbouring items end up
 * twice that far apart, for example 16 px for a value of 8.
 */
package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DefaultSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spaceValue;

    public DefaultSpaceItemDecoration(int paramSpace) {
        spaceValue = paramSpace;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spaceValue;
        outRect.left = spaceValue;
        outRect.right = spaceValue;
        outRect.bottom = spaceValue;
    }
}
