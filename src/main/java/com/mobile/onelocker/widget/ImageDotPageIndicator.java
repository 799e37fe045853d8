/*
 * Draws one page drawable per adapter item along a row or column, with a fill drawable over the
 * page the bound ViewPager shows, and lets touches on the strip move that pager. setViewPager must
 * be called first: it registers this view for the pager's page callbacks, and measuring, drawing
 * and touch handling all read the page count from the pager's adapter. The page callbacks write
 * currentPage, selectedPage, pageOffset and scrollState, and onDraw reads them to place the fill.
 * Touches either fake-drag the pager or, as taps on the outer thirds, step one page.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.mobile.onelocker.R;

/**
 * Draws a series of image dots to provide a visual indication of
 * {@link ViewPager} progress.
 * <p/>
 * The layout can be centered, horizontal or vertical, snapped to whole pages,
 * and uses configurable spacing, fill and page drawables.
 */
public class ImageDotPageIndicator extends View implements PageChangeListener {

    private ViewPager viewPager;
    private boolean centered;
    /**
     * LinearLayout.HORIZONTAL lays the dots in a row; any other value lays them in a column and
     * swaps the roles of width and height in measuring and drawing.
     */
    private int orientation;
    private int spacing;
    /** Current selected page, defaults to 0. */
    private int currentPage;
    /**
     * When true the fill jumps to selectedPage; when false it follows currentPage plus pageOffset
     * while the pager scrolls.
     */
    private boolean snap;

    /**
     * The page drawable is drawn at every dot and the fill drawable once over the current one;
     * both fall back to default resources when the style gives none, and stay null in edit mode.
     */
    private Drawable fillDrawable;
    private Drawable pageDrawable;
    /**
     * Intrinsic drawable sizes, read once in the constructor; they stay zero in edit mode.
     */
    private int fillWidth;
    private int fillHeight;
    private int pageWidth;
    private int pageHeight;
    /** The last X position of the active pointer. */
    private float lastMotionX = -1;
    /**
     * Id of the pointer whose X drives dragging; -1 when no gesture is tracked.
     */
    private int activePointerId = -1;
    /**
     * Determines if the user is currently dragging the view and changing the
     * current page.
     */
    private boolean isDragging;
    /**
     * The offset of the view from 0 to 1, where 0 points to the current page.
     */
    private float pageOffset;

    /**
     * Page last accepted by onPageSelected or restored from saved state; the fill uses it only in
     * snap mode.
     */
    private int selectedPage;
    /**
     * Latest pager scroll state; onPageSelected accepts a page only when this is idle or snap is
     * on.
     */
    private int scrollState;
    /**
     * Paging touch slop in pixels: horizontal travel must exceed it before a move counts as a
     * drag.
     */
    private int touchSlop;

    public ImageDotPageIndicator(Context context) {
        this(context, null);
    }

    public ImageDotPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ImageDotPageIndicatorStyle);
    }

    public ImageDotPageIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!this.isInEditMode()) { // Skip styled attributes in edit mode.
            // Load the styled attributes and set their properties
            Resources resources = getResources();
            int defaultOrientation = resources
                    .getInteger(R.integer.default_image_dot_indicator_orientation);
            boolean defaultCentered = resources
                    .getBoolean(R.bool.default_image_dot_indicator_centered);
            boolean defaultSnap = resources
                    .getBoolean(R.bool.default_image_dot_indicator_snap);
            int defaultSpacing = resources
                    .getDimensionPixelSize(R.dimen.default_image_dot_indicator_spacing);

            // Indices follow the order of the styleable attribute array.
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.ImageDotPageIndicator, defStyle, 0);
            centered = attributes.getBoolean(2,
                    defaultCentered);
            orientation = attributes.getInt(1,
                    defaultOrientation);
            snap = attributes.getBoolean(0, defaultSnap);
            spacing = attributes.getDimensionPixelSize(4,
                    defaultSpacing);

            fillDrawable = attributes.getDrawable(6);
            if (fillDrawable == null) {
                fillDrawable = resources
                        .getDrawable(R.drawable.default_image_dot_indicator_fill_img);
            }
            pageDrawable = attributes.getDrawable(5);
            if (pageDrawable == null) {
                pageDrawable = resources
                        .getDrawable(R.drawable.default_image_dot_indicator_page_img);
            }

            fillWidth = fillDrawable.getIntrinsicWidth();
            fillHeight = fillDrawable.getIntrinsicHeight();
            pageWidth = pageDrawable.getIntrinsicWidth();
            pageHeight = pageDrawable.getIntrinsicHeight();

            // The background is applied only when the style sets one; otherwise the view's
            // existing background is left untouched.
            Drawable background = attributes
                    .getDrawable(3);
            if (background != null) {
                setBackgroundDrawable(background);
            }
            // Recycled once every attribute has been read; the TypedArray must not be used after
            // this.
            attributes.recycle();

            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration
                    .get(context));
        }
    }

    /**
     * This measures the long axis, so vertical layouts call it with the height spec and it sums
     * dot heights and vertical padding. Example: 5 pages, pageWidth 10, spacing 4, no padding
     * gives 5*10 + 4*4 + 1 = 67.
     */
    private int measureWidth(int measureSpec) {
        int width;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // Without a bound pager there is no count, so the spec size is taken as given even when
        // the mode is not EXACTLY.
        if (mode == MeasureSpec.EXACTLY || viewPager == null) {
            // We were told how big to be
            width = size;
        } else {
            int count = viewPager.getAdapter().getCount();
            width = (orientation == LinearLayout.HORIZONTAL
                    ? getPaddingLeft() + getPaddingRight() + (count * pageWidth)
                    : getPaddingTop() + getPaddingBottom() + (count * pageHeight))
                    + ((count - 1) * spacing) + 1;
            // AT_MOST caps the computed length at the parent's limit; UNSPECIFIED keeps the full
            // length.
            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(width, size);
            }
        }

        return width;
    }

    /**
     * This measures the short axis (the width of a vertical layout) and uses the larger of the two
     * dots so the fill dot is not clipped. Example: page 10, fill 14, padding 2 and 2 gives 19.
     */
    private int measureHeight(int measureSpec) {
        int height;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            height = size;
        } else {
            // Measure the short axis
            height = (orientation == LinearLayout.HORIZONTAL
                    ? Math.max(pageHeight, fillHeight) + getPaddingTop() + getPaddingBottom()
                    : Math.max(pageWidth, fillWidth) + getPaddingLeft() + getPaddingRight()) + 1;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, size);
            }
        }

        return height;
    }

    /**
     * Moves the pager and the fill together, and throws IllegalStateException before setViewPager.
     * The pager's setCurrentItem can also report the change back through the page callbacks.
     */
    public final void setCurrentPage(int page) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(page);
        currentPage = page;
        invalidate();
    }

    /**
     * Binding the same pager again does nothing. A new pager must already have an adapter, because
     * measuring and drawing read its count. The previous pager's listener is cleared before that
     * check.
     */
    public final void setViewPager(ViewPager view) {

        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.setOnPageChangeListener(null);
            }
            if (view.getAdapter() == null) {
                throw new IllegalStateException(
                        "ViewPager does not have adapter instance.");
            }
            viewPager = view;
            viewPager.setOnPageChangeListener(this);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw if the view pager is not set or has no pages.
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // A page past the end, such as a restored page after the adapter shrank, is clamped to the
        // last page. setCurrentPage invalidates the view, so this pass draws nothing and the next
        // one draws the clamped page.
        if (currentPage >= count) {
            setCurrentPage(count - 1);
            return;
        }

        int longOffset;
        int shortOffset;
        int start;
        // longOffset is the padding at the start of the dot line, shortOffset the padding across
        // it, and start the content length along the line.
        if (orientation == LinearLayout.HORIZONTAL) {
            longOffset = getPaddingLeft();
            shortOffset = getPaddingTop();
            start = getWidth() - getPaddingLeft() - getPaddingRight();
        } else {
            longOffset = getPaddingTop();
            shortOffset = getPaddingLeft();
            start = getHeight() - getPaddingTop() - getPaddingBottom();
        }

        // Dot length along the line: page height for a column, page width for a row. dimenLongFull
        // adds one gap, so dot i starts at i * dimenLongFull.
        int dimenLong = pageHeight;
        if (orientation == LinearLayout.HORIZONTAL) {
            dimenLong = pageWidth;
        }

        int dimenLongFull = dimenLong + spacing;
        // default left alignment
        int pageLong = longOffset;
        // Centring shifts the first dot so that the whole line, count dots plus count-1 gaps, sits
        // in the middle of the content. Example: content 100 and 5 dots of 10 with spacing 4 give
        // a span of 66, so the first dot starts at padding + 50 - 33 = padding + 17.
        if (centered) {
            float middle = start / 2f;
            pageLong = (int) (longOffset + middle
                    - (((count * dimenLong) + ((count - 1) * spacing)) / 2f));
        }
        // Every page gets the same drawable; the fill is drawn after the loop so it sits on top.
        for (int page = 0; page < count; page++) {
            int xOffset = pageLong + (page * dimenLongFull);
            int yOffset = shortOffset;
            if (orientation != LinearLayout.HORIZONTAL) {
                xOffset = shortOffset;
                yOffset = pageLong + (page * dimenLongFull);
            }
            pageDrawable.setBounds(xOffset, yOffset, xOffset + pageWidth,
                    yOffset + pageHeight);
            pageDrawable.draw(canvas);
        }

        // Draw the selected dot.
        int fillPosition = (snap ? selectedPage : currentPage) * dimenLongFull;
        // If we're between pages, offset the fill by the scroll fraction.
        if (!snap) {
            // Example: dots of 10 with spacing 4 give a step of 14, so page 2 with pageOffset 0.5
            // puts the fill at 28 + 7 = 35. The += onto an int truncates any fractional pixel.
            float offset = pageOffset * dimenLongFull;
            fillPosition += offset;
        }

        // Half the size difference centres a larger fill over its dot: a fill of 14 over a page of
        // 10 starts 2 pixels earlier on each axis. A smaller fill gives a negative offset and
        // starts later.
        int fillOffsetWidth = (fillWidth - pageWidth) / 2;
        int fillOffsetHeight = (fillHeight - pageHeight) / 2;

        int fillLeft = pageLong + fillPosition - fillOffsetWidth;
        int fillTop = shortOffset - fillOffsetHeight;

        if (orientation != LinearLayout.HORIZONTAL) {
            fillLeft = shortOffset - fillOffsetWidth;
            fillTop = pageLong + fillPosition - fillOffsetHeight;
        }

        fillDrawable
                .setBounds(fillLeft, fillTop, fillLeft + fillWidth, fillTop
                        + fillHeight);
        fillDrawable.draw(canvas);
    }

    /**
     * measureWidth always measures the dot line and measureHeight the cross axis, so a column
     * passes them the height and width specs in swapped order.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec),
                    measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec),
                    measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    /**
     * While the pager scrolls, position is the page at its left edge and positionOffset the
     * fraction towards the next page; together they move a non-snap fill smoothly.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is running and snap is off, the fill is left to onPageScrolled. Only snap
        // mode or an idle pager updates the selection here.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            selectedPage = position;
            invalidate();
        }
    }

    /**
     * Sets both page fields from the saved page and requests a layout. The cast assumes the state
     * came from this class's onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        currentPage = savedState.page;
        selectedPage = savedState.page;
        requestLayout();
    }

    /**
     * Only currentPage is saved, on top of the base View state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(
                superState);
        savedState.page = currentPage;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the base View handles the event, for example because this view is clickable, the
        // indicator neither drags nor steps.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // With no pager or no pages there is nothing to move, so the event is left unhandled.
        if ( (viewPager == null)
                || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }
        // Masking drops the pointer index bits, so multi-touch actions compare against the plain
        // action codes.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first finger becomes the active pointer, and its X is the reference for
                // later moves.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                        activePointerId);
                float x = MotionEventCompat.getX(ev, activePointerIndex);
                float deltaX = x - lastMotionX;
                // A drag starts only once travel from the reference exceeds touchSlop. Until then
                // lastMotionX stays put, so slow moves add up.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    lastMotionX = x;
                    // Each move passes its delta to the pager as a fake drag, starting one if none
                    // is running. If beginFakeDrag returns false, the move is dropped.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            }

            // A new finger becomes the active pointer and resets the reference X, so the jump
            // between fingers is not applied as a drag.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                int index = MotionEventCompat.getActionIndex(ev);
                lastMotionX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP: {
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if ( pointerId == activePointerId ) {
                    // If the lifted finger was the active one, the other of the first two pointers
                    // takes over. The reference X is then re-read for whichever pointer is active.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat.getX(ev,
                        MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release without a drag counts as a tap: left of width/3 goes back a page and
                // right of 2*width/3 goes forward, unless already at the first or last page.
                // Example: a width of 300 gives zones below 100 and above 200. A cancel in those
                // zones consumes the event without changing page.
                if (!isDragging) {
                    // Select the correct page
                    int count = viewPager.getAdapter().getCount();
                    int width = getWidth();
                    float halfWidth = width / 2f;
                    float sixthWidth = width / 6f;

                    if ( (currentPage > 0)
                            && (ev.getX() < (halfWidth - sixthWidth))) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ( (currentPage < (count - 1))
                            && (ev.getX() > (halfWidth + sixthWidth))) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Any other end of a gesture clears the drag state and closes a running fake drag,
                // so the pager settles on a page.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;
        }
        return true;
    }

    /**
     * Holds the page across state saving. It is written after the base state, so the parcel reads
     * back in the same order.
     */
    static class SavedState extends View.BaseSavedState {

        public static final Creator CREATOR = new SavedStateCreator();
        int page;

        public SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            page = in.readInt();
        }

        /**
         * Package-visible constructor that reaches the private parcel constructor; the byte
         * argument is ignored.
         */
        SavedState(Parcel in, byte unused) {
            this(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(page);
        }
    }
}
