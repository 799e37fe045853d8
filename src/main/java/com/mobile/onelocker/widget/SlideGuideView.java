/*
 * Hint overlay driven by ShowSlideGuideEvent on the EventBus. When sliding is not yet enabled in
 * LockerSettings, it counts the showing, places its content near the event's window Y, shows
 * itself and fades out after a delay. Sizes, durations and the rotated arrow image are read once
 * at inflation. Inflation also hides the view and registers it for events.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.network.DisplayUtils;
import com.mobile.onelocker.R;
import com.mobile.onelocker.event.ShowSlideGuideEvent;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

public class SlideGuideView extends RelativeLayout {
    // direction indicator
    private ImageView arrowView;
    private int arrowOffset;
    private LinearLayout contentLayout;

    private int slideHeight;
    private int bounceDuration = 0;
    private int fadeDuration = 0;

    public SlideGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onEvent(ShowSlideGuideEvent event) {
        if (event.isEmpty()) {
            return;
        }
        if (!LockerSettings.isSlideEnabled()) {
            LockerSettings.countSlideShow();
            // Resetting first clears any fade still running and restores full alpha, so the new
            // fade starts from opaque.
            hideGuide();

            // Offset is half the slide height minus half the arrow offset, both by integer
            // division. With slideHeight 200 and arrowOffset 48 px, the content sits 76 px below
            // the event's Y.
            contentLayout.setY(event.mYPositionOnWindow + (slideHeight / 2 - arrowOffset / 2));
            setVisibility(View.VISIBLE);

            ViewAnimations.fadeOutDelayed(this, bounceDuration, fadeDuration, new SlideGuideAnimationListener(this));
        }
    }

    final void hideGuide() {
        // Leaves the view gone at full alpha, ready for the next showing.
        this.clearAnimation();
        this.setAlpha(1f);
        this.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentLayout = (LinearLayout) this.findViewById(R.id.slide_guide_content);
        arrowView = (ImageView) this.findViewById(R.id.slide_guide_arrow);
        Bitmap arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.swipe_up_arrow);

        arrowView.setImageDrawable(com.android.volley.CommonUtils.rotateBitmap(arrowBitmap, 90));

        // The delay before fading is twice the sum of the two bounce times.
        bounceDuration = (getResources().getInteger(R.integer.bounce_decelerate_time)
                + getResources().getInteger(R.integer.bounce_time)) * 2;
        fadeDuration = getResources().getInteger(R.integer.config_shortAnimTime);

        slideHeight = getResources().getDimensionPixelOffset(R.dimen.slide_height);
        // 24 dp converted to pixels for the current display.
        arrowOffset = DisplayUtils.getInstance(this.getContext()).dpToPx(24f);

        this.setVisibility(View.GONE);

        EventBus.getDefault().register(this);
    }
}
