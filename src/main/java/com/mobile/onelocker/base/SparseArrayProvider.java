/*
 * Abstract base that keeps a Context for subclasses, each of which builds and returns a
 * SparseArray.
 */
package com.mobile.onelocker.base;

import android.content.Context;
import android.util.SparseArray;

/**
 *
 * sparsearray 型元素的提供者
 */
public abstract class SparseArrayProvider {
    protected Context context;

    public SparseArrayProvider(Context context) {
        this.context = context;
    }

    public abstract SparseArray getSparseArray();
}
