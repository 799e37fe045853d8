/*
 * Gives ViewPager's page-change listener a local name without adding methods.
 */
package com.mobile.onelocker.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
