package com.prinorix.ui.base;

/**
 * A screen with a section toolbar; told to rebuild it when its items (login state, indicators,
 * radio) may have changed.
 */
public interface ToolBarListener {
    void onUpdateToolBar();
}
