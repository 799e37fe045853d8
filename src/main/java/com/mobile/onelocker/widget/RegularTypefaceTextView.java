/*
 * Text view that, from both constructors, applies the regular typeface held by the shared
 * TypefaceManager. A null typeface leaves the default in place.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mobile.onelocker.manager.TypefaceManager;

public class RegularTypefaceTextView extends TextView {

	public RegularTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public RegularTypefaceTextView(Context context) {
		super(context);
		applyTypeface();
	}

	private void applyTypeface() {
		TypefaceManager typefaceManager = TypefaceManager.getInstance(getContext());
		Typeface typeface = typefaceManager.getRegularTypeface();

		if (typeface != null) {
			setTypeface(typeface);
		}
	}

}
