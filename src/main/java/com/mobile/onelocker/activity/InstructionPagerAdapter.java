package com.mobile.onelocker.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of pre-inflated views, using each view itself as the page key,
 * so isViewFromObject is an identity check.
 */
final class InstructionPagerAdapter extends PagerAdapter {

    private ArrayList pages;

    InstructionPagerAdapter(ArrayList pages) {
        this.pages = pages;
    }

    /**
     * The view is only detached from the pager; it stays in the list and is re-added by
     * instantiateItem when swiped back into range.
     */
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) pages.get(position));
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) pages.get(position));
        return pages.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
