/*
 * Adds the given space to the left and right of every RecyclerView item and none above or below,
 * so the rows sit flush against each other.
 */
package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DownloadsItemDecoration extends RecyclerView.ItemDecoration {

    private final int spaceValue;

    public DownloadsItemDecoration(int paramSpace) {
        spaceValue = paramSpace;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = 0;
        outRect.left = spaceValue;
        outRect.right = spaceValue;
        outRect.bottom = 0;
    }

}
