/*
 * Adds a selected position that moves one step at a time along a row, and a flag for whether the
 * row has focus.
 */
package com.prinorix.ui.adapter;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.ui.adapter.holder.BaseItemViewHolder;

public abstract class BaseItemsAdapter extends AbstractRecyclerItemsAdapter<BaseItemViewHolder> {

    int selectedPosition = 0;
    boolean isFocusedRow = false;

    /**
     * Выбрать следующий элемент в ряду и перерисовать затронутые элементы
     */
    public void nextSelectedPosition() {
        // The bound uses getItemCount, which includes the footer. With load-more on, the selection
        // can reach the footer, where getSelectedItem returns null.
        if (selectedPosition < getItemCount() - 1) {
            selectedPosition += 1;
            // Both the new and old positions are redrawn. Example: moving from 2 to 3 notifies 3
            // and then 2.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(selectedPosition - 1);
        }
    }

    /**
     * Выбрать предыдущий элемент в ряду и перерисовать затронутые элементы
     */
    public void prevSelectedPosition() {
        // Stops at 0, so the selection never goes negative.
        if (selectedPosition > 0) {
            selectedPosition -= 1;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(selectedPosition + 1);
        }
    }


    public CODESContentObject getSelectedItem() {
        return getItem(selectedPosition);
    }


    public void setFocusedRow(boolean isFocusedRow) {
        this.isFocusedRow = isFocusedRow;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }
}
