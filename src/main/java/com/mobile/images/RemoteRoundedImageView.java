package com.mobile.images;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.mobile.onelocker.R;

/**
 * Paints the image as a rounded rectangle through a bitmap shader stretched to width by height.
 */
public class RemoteRoundedImageView  extends RemoteImageView{

    private Resources resources;

    // corner radius
    private float cornerRadius;

    // view size
    private int width;
    private int height;

    private BitmapShader shader;
    private Paint paint;

    public RemoteRoundedImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        resources = context.getResources();

        // init default value
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                resources.getDisplayMetrics());

        // parse XML
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                new int[] { android.R.attr.layout_width,
                        android.R.attr.layout_height, R.attr.corner_radius });

        // Indices follow the attribute array: 0 is width, 1 is height, 2 is corner_radius. Width
        // and height are -1 when absent or match_parent, -2 for wrap_content.
        width = typedArray.getLayoutDimension(0, -1);
        height = typedArray.getLayoutDimension(1, -1);
        // An XML corner_radius replaces the 20dp default, which is 40 px at density 2.0.
        cornerRadius = typedArray.getDimension(2, cornerRadius);

        typedArray.recycle();


        // update the shader on setting the new parameters
        updateShader();

        // invalidate myself to redraw
        invalidate();
    }

    /**
     * Use the source image to create a new shader which will be used to create
     * the paint
     */

    private void updateShader() {
        // Forces a measure pass only when both sizes are zero.
        if (width == 0 && height == 0) {
            // force measure if image hasn't been resized
            measure(0, 0);
        }
        Bitmap sourceBitmap = null;



        Drawable sourceDrawable = getDrawable();

        if (sourceDrawable instanceof BitmapDrawable) {
            sourceBitmap = ((BitmapDrawable) sourceDrawable).getBitmap();

        } else if (sourceDrawable instanceof TransitionDrawable) {
            // use the top layer
            final TransitionDrawable transitionDrawable = (TransitionDrawable) sourceDrawable;
            final int last=transitionDrawable.getNumberOfLayers() - 1;
            final Drawable lastDrawable=transitionDrawable.getDrawable(last);
            // The top layer of a TransitionDrawable must be a BitmapDrawable, or this cast throws
            // ClassCastException.
            sourceBitmap = ((BitmapDrawable) lastDrawable).getBitmap();
        }

        if (sourceBitmap != null) {

            shader = new BitmapShader(sourceBitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // scale shader to match the view size
            Matrix matrix = new Matrix();
            // Stretches without keeping aspect ratio. A 200x100 bitmap in a 100x100 view scales by
            // 0.5 and 1.0.
            matrix.postScale((float) width / (float) sourceBitmap.getWidth(),
                    (float) height / (float) sourceBitmap.getHeight());
            shader.setLocalMatrix(matrix);


                paint = new Paint();
                paint.setShader(shader);

        } else {

                paint = new Paint();
                // With no bitmap, alpha 0 makes the rounded rectangle invisible.
                paint.setARGB(0, 245, 90, 70);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built lazily on the first draw when no bitmap was available earlier.
        if (shader == null) {
            updateShader();
        }

        // draw round rect

            Rect roundBounds = new Rect(0, 0, width, height);
            // Draws at the stored width and height fields, not the view's measured size.
            canvas.drawRoundRect(new RectF(roundBounds), cornerRadius,
                    cornerRadius, paint);

    }


    // Need to update the shader whenever the bound image is refreshed

    /**
     * {@inheritDoc}
     */

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Every image setter rebuilds the shader, because the old paint still holds the previous
        // bitmap.
        super.setImageBitmap(bitmap);
        updateShader();
        invalidate();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateShader();
        invalidate();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateShader();
        invalidate();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

        // Only positive explicit sizes replace the stored ones. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) keep the previous values.
        if (layoutParams.width > 0) {
            width = layoutParams.width;
        }
        if (layoutParams.height > 0) {
            height = layoutParams.height;
        }
    }
}
