/*
 * List adapter over HookItem objects in which each item builds its own row view from the recycled
 * view and the parent.
 */
package com.mobile.onelocker.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mobile.onelocker.slide.HookItem;

import java.util.ArrayList;

final class ItemListAdapter extends BaseAdapter {

    private ArrayList<HookItem> items = new ArrayList<HookItem>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through; null leaves
     * the empty list.
     */
    public ItemListAdapter(ArrayList<HookItem> data) {
        if (data != null) {
            this.items = data;
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so a row's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The lookup still throws for an out-of-range position; every row reports view type 0.
        getItem(position);
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return ((HookItem) getItem(position)).getView(convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
