package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Used for character data collection recyclerView
 *
 * 1. without left and right space;
 * 2. set custom top and bottom space value
 */

public class CharacterItemDecoration extends RecyclerView.ItemDecoration {
    private final int spaceValue;

    public CharacterItemDecoration(int paramSpace) {
        spaceValue = paramSpace;
    }

    /**
     * Each item gets spaceValue above and below, so adjacent rows end up 2 * spaceValue apart.
     */
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spaceValue;
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = spaceValue;
    }

}
