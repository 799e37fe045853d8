package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.onelocker.R;
import com.mobile.onelocker.event.CancelSwipeGuideEvent;
import com.mobile.onelocker.event.StartSwipeGuideEvent;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

/**
 * Overlay hint shown on StartSwipeGuideEvent while swipe is not yet enabled: the guide fades in,
 * an up and a down arrow move apart a few times, then the guide fades out. CancelSwipeGuideEvent
 * hides it at once.
 */
public class SwipeGuideView extends LinearLayout {
    ImageView upArrow;
    ImageView downArrow;
    Animation upAnimation;
    Animation downAnimation;

    /**
     * Stays 0 until inflation reads the short animation time.
     */
    private int fadeDuration = 0;

    public SwipeGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onEvent(StartSwipeGuideEvent event) {
        // Empty events are ignored.
        if (event.isEmpty()) {
            return;
        }
        if (!LockerSettings.isSwipeEnabled()) {
            // Counts every showing; the third one turns swipe on and the guide stops.
            LockerSettings.countSwipeShow();
            // Any guide already running is stopped first, so a new showing always starts from the
            // fade-in.
            stopGuide();

            // It starts transparent and visible; the fade-in's end listener starts the arrows.
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            ViewAnimations.fadeToWithDelay(this, 1f, fadeDuration, 0, new SwipeGuideAnimatorListener(this));
        }
    }

    public void onEvent(CancelSwipeGuideEvent event) {
        if (!event.isEmpty()) {
            stopGuide();
        }
    }

    /**
     * Cancelling the fade-in still runs its end callback, which starts the arrows, so they are
     * cleared after it.
     */
    private void stopGuide() {
        animate().cancel();
        upArrow.clearAnimation();
        downArrow.clearAnimation();
        hideGuide();
    }

    final void hideGuide() {
        this.clearAnimation();
        // Alpha goes back to 1 and the view to GONE, so the hidden view does not keep the alpha of
        // a part-finished fade.
        this.setAlpha(1f);
        this.setVisibility(View.GONE);
    }

    private Animation makeArrowAnimation(int toY) {
        Animation animation = new TranslateAnimation(0, 0, 0, toY);
        animation.setDuration(getResources().getInteger(R.integer.config_longAnimTime));
        // Out and back twice, ending where it started.
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        Bitmap arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.swipe_up_arrow);
        upArrow = new ImageView(getContext());
        upArrow.setImageBitmap(arrowBitmap);
        addView(upArrow);
        downArrow = new ImageView(getContext());
        // The down arrow is the up bitmap turned 180 degrees.
        downArrow.setImageDrawable(com.android.volley.CommonUtils.rotateBitmap(arrowBitmap, 180));
        addView(downArrow);

        int distance = getResources().getDimensionPixelOffset(R.dimen.bounce_large_icon_distance);
        upAnimation = makeArrowAnimation(-distance);
        // The two arrows move by the same distance in opposite directions.
        downAnimation = makeArrowAnimation(distance);
        // Both arrows run the same time, so the up arrow's end closes the guide.
        upAnimation.setAnimationListener(new SwipeGuideEndListener(this));
        fadeDuration = getResources().getInteger(R.integer.config_shortAnimTime);

        // The guide stays hidden until the first start event.
        this.setVisibility(View.GONE);

        // Registers once at inflation, as SlideGuideView does.
        EventBus.getDefault().register(this);
    }
}
