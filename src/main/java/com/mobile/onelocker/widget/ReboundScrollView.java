/*
 * ScrollView whose single content child can be dragged past its top or bottom edge and then
 * animated back. pullContent is fed touch Y values. While no edge flag is set, each call records
 * the start point and which edges are reached. Once a flag is set, later calls shift the child by
 * half the drag. springBack restores the bounds that onLayout saved and clears the flags, so the
 * next pull captures a fresh start point.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
    private View contentView;
    /**
     * 手指按下时的Y坐标
     */
    private float touchStartY;

    /**
     * 用于记录正常的布局位置
     */
    private Rect originalBounds = new Rect();

    /**
     * 是否可以开始移动布局的标志
     */
    private boolean atTopEdge = false;
    private boolean atBottomEdge = false;

    /**
     * 是否移动了布局
     */
    private boolean contentMoved = false;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context) {
        super(context);
    }

    protected final void pullContent(float touchMoveY) {
        if (atBottomEdge || atTopEdge) {
            // Distance is measured from the Y recorded on the last call made before an edge was
            // reached.
            int deltaY = (int) (touchMoveY - touchStartY);// 滚动距离

            boolean scrolling = (atTopEdge && deltaY > 0)
                    || (atBottomEdge && deltaY < 0);

            // When both edges count as reached, a drag in either direction moves the content.
            scrolling = scrolling || (atBottomEdge && atTopEdge);

            if (scrolling) {
                // Compound assignment truncates back to int, so a 41 px drag moves the content 20
                // px.
                deltaY *= 0.5f;
                contentView.layout(originalBounds.left, originalBounds.top
                                + deltaY,
                        originalBounds.right,
                        originalBounds.bottom + deltaY);
                contentMoved = true;
            }
        } else {
            // The start point is re-taken on every call until an edge is reached.
            touchStartY = touchMoveY;

            // The top flag is also set whenever the content ends above the viewport's bottom, not
            // only at scroll position 0.
            atTopEdge = getScrollY() == 0
                    || contentView.getHeight() < getScrollY() + getHeight();

            atBottomEdge = contentView.getHeight() <= getScrollY()
                    + getHeight();
        }
    }

    protected final void springBack() {
        // Nothing was dragged, so only the edge flags need clearing.
        if (!contentMoved) {
            atBottomEdge = false;
            atTopEdge = false;
            return;
        }

        TranslateAnimation am = new TranslateAnimation(0, 0,
                contentView.getTop(), originalBounds.top
        );

        am.setDuration(250);
        // The layout returns to the saved bounds at once, while the animation draws the move
        // between the current top and the saved top over 250 ms.
        contentView.startAnimation(am);
        contentView.layout(originalBounds.left, originalBounds.top,
                originalBounds.right, originalBounds.bottom);

        atBottomEdge = false;
        atTopEdge = false;
        contentMoved = false;

    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is treated as movable content; with no child, contentView stays
            // null.
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null) {
            // These bounds are saved after every layout pass; pullContent offsets from them and
            // springBack returns to them.
            originalBounds.set(contentView.getLeft(), contentView.getTop(),
                    contentView.getRight(), contentView.getBottom());
        }
    }
}
