/*
 * Flattens a SparseArray of HookItemList groups into one ordered list of HookSource slides, and
 * inflates a SlideImageView for any position on request. setData rebuilds the flat list from
 * groups keyed 1 through size. getView sizes each view from dimension resources, binds its source
 * and icon, and marks whether the position falls in the lower half of a six-slide block.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.onelocker.R;
import com.mobile.onelocker.slide.HookItemList;
import com.mobile.onelocker.slide.HookSource;

import java.util.ArrayList;

final class SlideAdapter {
    private SparseArray groups = new SparseArray();

    private Context context;
    private ArrayList slides = new ArrayList();

    public SlideAdapter(Context context, SparseArray data) {
        this.context = context;
        setData(data);
    }

    public final int getCount() {
        return slides.size();
    }

    public final View getView(int position) {
        SlideImageView slideView = (SlideImageView) LayoutInflater.from(this.context)
                .inflate(R.layout.slide_item_layout, null);
        HookSource hookSource = (HookSource) this.slides.get(position);
        slideView.setLayoutParams(new LinearLayout.LayoutParams(this.context.getResources()
                .getDimensionPixelOffset(R.dimen.slide_width),
                this.context.getResources()
                        .getDimensionPixelOffset(R.dimen.slide_height)));
        // true for the last three of every six slides
        boolean lowerRow = position + 1 - ((position / 6 + 1) - 1) * 6 > 3;
        // Example: position 10 gives 11 - 6 = 5 > 3, so lowerRow is true; position 8 gives 9 - 6 =
        // 3, so false.
        slideView.setSlideInfo(position, lowerRow);
        slideView.bindModel(hookSource);
        slideView.setIcon(hookSource.getIcon());
        return slideView;
    }

    public final void setData(SparseArray data) {
        // A different array replaces the old one only after the old one is cleared, which empties
        // it for any other holder as well.
        if (this.groups != data) {
            this.groups.clear();
        }
        this.slides.clear();
        this.groups = data;

        int i = this.groups.size();
        // Groups are fetched by keys 1 through size, so the array is expected to hold exactly
        // those keys, in display order.
        for (int j = 1; j <= i; j++) {
            slides.addAll(((HookItemList) this.groups.get(j)).getItems());
        }
    }
}
