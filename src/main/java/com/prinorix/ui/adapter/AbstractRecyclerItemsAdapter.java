/*
 * Base RecyclerView adapter that holds a list of content objects plus an optional trailing
 * load-more footer. Adapter positions equal list indices, and the footer sits at index size when
 * isLoadMoreNeeded is true. clear, addItem and addAllItems change the list without notifying, so
 * the caller must notify afterwards. addFirstItem, deleteItemIfExist and updateItem notify for
 * exactly the positions they touch. Items are matched by primary id: exactly in updateItemWithId
 * and updateItem, ignoring case in deleteItemIfExist.
 */
package com.prinorix.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.configuration.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractRecyclerItemsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Example: with 5 items and load-more on, positions 0 to 4 are items and position 5 is the
     * footer.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    protected View.OnClickListener listener;
    public CODESContentObject object;
    protected boolean isLoadMoreNeeded = false;
    protected OnLoadMoreListener onLoadMoreListener;
    private List<CODESContentObject> dataSet = new ArrayList<>();
    private Row row;

    /**
     * Only stored for callers. getItemCount does not use it and dataSet does not change it.
     */
    private int totalAdapterSize = 0;

    public int getTotalAdapterSize() {
        return totalAdapterSize;
    }

    public void setTotalAdapterSize(int size) {
        totalAdapterSize = size;
    }

    protected int getDataSetSize() {
        return dataSet.size();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer.
        return isLoadMoreNeeded ? dataSet.size() + 1 : dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position size counts as the footer even when load-more is off, but getItemCount then
        // never reaches it.
        if (position == dataSet.size()) return AbstractRecyclerItemsAdapter.VIEW_TYPE_FOOTER;
        return AbstractRecyclerItemsAdapter.VIEW_TYPE_ITEM;
    }

    /**
     * Calls the {@link RecyclerView.Adapter#notifyItemChanged(int)} method to update the data
     * in the given row with the id, if that exist in the currently loaded items.
     *
     * @param objectId the id of the item that should be refreshed.
     */
    public void updateItemWithId(@Nullable String objectId) {
        if (TextUtils.isEmpty(objectId)) return;
        for (CODESContentObject object : dataSet) {

            if (objectId.equals(object.getPrimaryId())) {
                // indexOf uses equals, so it gives the first element equal to the matched object.
                int pos = dataSet.indexOf(object);
                if (pos != -1) {
                    notifyItemChanged(pos);
                }
                // Only the first item with the id is refreshed.
                break;
            }
        }
    }

    public void clear() {
        dataSet.clear();
    }

    public void addItem(CODESContentObject result) {
        dataSet.add(result);
    }

    public void addFirstItem(CODESContentObject result) {
        dataSet.add(0, result);
        // Inserting at 0 shifts every existing position up by one.
        notifyItemInserted(0);
    }

    public void addAllItems(Collection<CODESContentObject> result) {
        dataSet.addAll(result);
    }

    /**
     * @param item item to be removed
     */
    public void deleteItemIfExist(CODESContentObject item) {
        int pos = indexOfItem(item, dataSet);
        if (pos >= 0) {
            dataSet.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    private static int indexOfItem(CODESContentObject item, List<CODESContentObject> array) {
        String itemId = item.getPrimaryId();
        // An empty id finds nothing, so deleteItemIfExist removes nothing.
        if (TextUtils.isEmpty(itemId)) {
            return -1;
        }
        for (CODESContentObject exists : array) {
            // Case-insensitive match: "AB12" matches "ab12".
            if (itemId
                    .equalsIgnoreCase(exists.getPrimaryId())) {
                return array.indexOf(exists);
            }
        }
        return -1;
    }

    int getPosition(CODESObject codesObject) {
        // Uses equals against the list elements and returns -1 when absent.
        return dataSet.indexOf(codesObject);
    }

    public CODESContentObject getItem(int position) {
        // Out-of-range positions, including the footer, give null.
        if (position < 0 || position >= dataSet.size()) {
            return null;
        }
        return dataSet.get(position);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Turning this on or off changes getItemCount by one, so the caller must notify the adapter.
     */
    public void setLoadMoreNeeded(boolean b, OnLoadMoreListener onLoadMoreListener) {
        this.isLoadMoreNeeded = b;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public int size() {
        return dataSet.size();
    }

    /**
     * find item, and update its data
     *
     * @param codesObject item to be updated
     */
    public void updateItem(@Nullable CODESContentObject codesObject) {
        if (codesObject == null || TextUtils.isEmpty(codesObject.getPrimaryId())) {
            return;
        }

        String id = codesObject.getPrimaryId();

        // Unlike updateItemWithId, the loop goes on, so every element with the id is replaced and
        // notified.
        for (CODESContentObject item : dataSet) {
            if (id.equals(item.getPrimaryId())) {
                int pos = dataSet.indexOf(item);
                if (pos != -1) {
                    // set does not change the list's structure, so the for-each iterator goes on
                    // without ConcurrentModificationException.
                    dataSet.set(pos, codesObject);
                    notifyItemChanged(pos);
                }
            }
        }
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public Row getRow() {
        return row;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
