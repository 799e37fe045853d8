package com.mobile.onelocker.slide;

import java.util.ArrayList;

/**
 * One group of slidable apps, in display order.
 */
public class HookItemList {

    private final ArrayList<HookSource> items;

    public HookItemList(ArrayList<HookSource> items) {
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.items = items;
    }

    public ArrayList<HookSource> getItems() {
        return items;
    }
}
