/*
 * TextView that switches to TypefaceManager's light typeface in each constructor.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mobile.onelocker.manager.TypefaceManager;

/**
 * TextView that applies the light typeface when one is available.
 */
public class LightTypefaceTextView extends TextView {

    public LightTypefaceTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public LightTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface face = TypefaceManager.getInstance(getContext()).getLightTypeface();
        // With no light typeface available the view keeps its default typeface instead of being
        // set to null.
        if (face != null) {
            setTypeface(face);
        }
    }
}
