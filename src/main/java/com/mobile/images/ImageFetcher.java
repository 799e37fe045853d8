/*
 * Turns an ImageRequest into a Bitmap for the ImageWorker base class. Strings that start with
 * "http" are downloaded, shrunk to the request's style size, sometimes rotated and optionally
 * given rounded corners; any other non-empty string is treated as a package name, and that app's
 * icon is loaded. downloadImage does the downloading: it fetches the bytes with downloadBytes,
 * reads only the dimensions, picks a sample size with calculateInSampleSize, then decodes for
 * real. A single lazily created instance sets up the cache with a memory budget of 30% of the heap
 * limit. decodeFromDescriptor is a separate static path that decodes from a file descriptor and
 * can reuse a cached bitmap's memory.
 */
package com.mobile.images;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mobile.log.Logger;
import com.mobile.network.DisplayUtils;
import com.mobile.network.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher extends ImageWorker {
    /**
     * volatile makes other threads see a fully constructed fetcher once the reference is non-null,
     * which the double-checked locking below relies on.
     */
    private static volatile ImageFetcher instance = null;
    private Context context;

    private ImageFetcher(Context context) {
        super(context);
        this.context = context;
        ImageCacheParams params = new ImageCacheParams(context, context.getPackageName());
        // 30% of the heap limit, divided by 1024, so the value is in kilobytes; for a
        // 268,435,456-byte heap: 0.3 * 268,435,456 / 1024 = 78,643.2, rounded to 78,643.
        params.memoryCacheSize = Math.round(0.3f * Runtime.getRuntime().maxMemory() / 1024);
        initCache(params);
    }

    /**
     * The first null check skips the lock once the fetcher exists; the second stops two threads
     * that both saw null from each building one. Only the context from the first call is kept, and
     * later contexts are ignored.
     */
    public static ImageFetcher getInstance(Context context) {
        if (null == instance) {
            synchronized (ImageFetcher.class) {
                if (null == instance)
                    instance = new ImageFetcher(context);
            }
        }
        return instance;
    }

    // where the real work is done
    @Override
    protected final Bitmap processBitmap(ImageRequest request) {
        Bitmap result = null;
        // An empty URL also goes to downloadImage, which returns null for it.
        if (TextUtils.isEmpty(request.url) || request.url.startsWith("http")) {
            result = downloadImage(request);
        } else {
            result = loadAppIcon(request);
        }

        return result;
    }

    /**
     * Always takes the download path, even for strings that processBitmap would treat as package
     * names.
     */
    public final Bitmap fetchBitmap(ImageRequest request) {
        return downloadImage(request);
    }

    private Bitmap downloadImage(ImageRequest request) {
        Bitmap realDecodedBitmap = null;
        if (request == null || TextUtils.isEmpty(request.url)) {
            return null;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger.log("ImageFetcher",
                "[RemoteImageLoader][RemoteImageLoadTask#downloadImage()] network is not available !");
            return null;
        }
        ImageStyle style = request.style;
        // The style's size is converted from dp to pixels. These pixels are sent to the server as
        // query parameters and are also the decode target.
        int width = DisplayUtils.getInstance(context).dpToPx(style.getWidth());
        int height = DisplayUtils.getInstance(context).dpToPx(style.getHeight());

        Uri uri = Uri.parse(request.url);
        // If dpToPx gives 100 and 50, the URL gains width=100 and height=50 as extra query
        // parameters.
        String tempUrl = uri.buildUpon().appendQueryParameter("width", String.valueOf(width))
            .appendQueryParameter("height", String.valueOf(height)).toString();
        // Up to three attempts. Only OutOfMemoryError and IOException lead to another try, each
        // after a one-second sleep. A null byte array ends the method at once without retrying.
        int retryTimes = 1;
        while (retryTimes <= 3) {
            try {
                final byte contentBytes[] = downloadBytes(tempUrl);
                if (contentBytes == null) {
                    return null;
                }

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length, options);
                int inSampleSize = 1;
                boolean rotated = false;
                // For STYLE_C and STYLE_H, a landscape image is measured against the swapped
                // target so that, once rotated to portrait, it fits the original width and height.
                if (style == ImageStyle.STYLE_C || style == ImageStyle.STYLE_H) {
                    if (options.outWidth > options.outHeight) {
                        inSampleSize = calculateInSampleSize(options, height, width);
                        rotated = true;
                    } else {
                        inSampleSize = calculateInSampleSize(options, width, height);
                    }
                } else {
                    inSampleSize = calculateInSampleSize(options, width, height);
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;

                // Decode bitmap with inSampleSize set
                realDecodedBitmap = BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length, options);

                if (rotated) {
                    Matrix matrix = new Matrix();
                    // After the full decode, outWidth and outHeight hold the sampled bitmap's
                    // size, so the whole bitmap is copied through a 90-degree rotation that turns
                    // landscape into portrait.
                    matrix.postRotate(90, options.outWidth / 2, options.outHeight / 2);
                    realDecodedBitmap = Bitmap.createBitmap(realDecodedBitmap, 0, 0, options.outWidth, options.outHeight,
                        matrix, true);
                }

                // Round the corners when the style asks for it
                if (realDecodedBitmap != null && style.getRoundCorner() > 0) {
                    // If rounding yields null, the loop breaks and the unrounded bitmap is
                    // returned instead.
                    Bitmap roundBitmap =
                        roundBitmapCorners(realDecodedBitmap, style.getRoundCorner());
                    if (roundBitmap != null) {
                        return roundBitmap;
                    }
                }
                // Leaves the loop with the decoded bitmap, which is null if the bytes could not be
                // decoded.
                break;
            } catch (OutOfMemoryError e) {
                // Asks for garbage collection and waits a second before the next attempt; a
                // failure on the third attempt gives null.
                System.gc();
                Logger.log("ImageFetcher", e.getMessage());
                SystemClock.sleep(1000);
                if (retryTimes == 3) {
                    return null;
                }
            } catch (IOException e) {
                Logger.log("ImageFetcher", e.getMessage());
                SystemClock.sleep(1000);
                if (retryTimes == 3) {
                    return null;
                }
            }
            retryTimes++;
        }

        return realDecodedBitmap;
    }

    /**
     * Divides the shorter side by its target and rounds the result. It then raises that value
     * until the pixel count, divided by the value squared, is at most twice the target area. A
     * zero target side is replaced by the other side plus one. If both are zero it returns 0,
     * which BitmapFactory treats like 1. An image already within the target gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            if (reqWidth == 0 && reqHeight != 0) {
                reqWidth = reqHeight + 1;
            } else if (reqHeight == 0 && reqWidth != 0) {
                reqHeight = reqWidth + 1;
            } else {
                return 0;
            }
        }

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                // Panorama example: a 4000x1000 image with a 400x400 target gives round(1000/400)
                // = 3. The cap is 320,000; 4,000,000/9 = 444,444 is above it, so the value goes up
                // to 4, and 4,000,000/16 = 250,000 then fits.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize)
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the whole response body into memory. The read buffer is twice the declared content
     * length, or 1 MB when the length is unknown. It returns null on IllegalStateException or
     * OutOfMemoryError, while IOException reaches the caller's retry loop.
     */
    private static byte[] downloadBytes(String urlStr) throws IOException {

        HttpURLConnection urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
        int length = urlCon.getContentLength();
        BufferedInputStream bis = null;
        byte[] bArr = null;

        ByteArrayOutputStream baos = null;

        try {
            bis = new BufferedInputStream(urlCon.getInputStream());
            if (length <= 0) {
                baos = new ByteArrayOutputStream(1024 * 1024);
                bArr = new byte[1024 * 1024];
            } else {
                baos = new ByteArrayOutputStream(length * 2);
                bArr = new byte[length * 2];
            }
            int count = 0;
            // read returns -1 at end of stream; reads that return zero bytes write nothing and the
            // loop goes on.
            while (count != -1) {
                count = bis.read(bArr, 0, bArr.length);
                if (count > 0) {
                    baos.write(bArr, 0, count);
                }
            }
            return baos.toByteArray();
        } catch (IllegalStateException ilse) {
            ilse.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // 内存溢出
            System.gc();
            // gc()方法无法保证被调用，只是促使系统进行分配
            // 所以我们应该在这里返回NULL,由后面判断
            return null;
        } finally {
            // Closing errors are swallowed so the connection is still dropped and the result still
            // returned.
            try {
                if (bis != null) {
                    bis.close();
                }
                urlCon.disconnect();
            } catch (Exception localException) {
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * Draws an opaque rounded rectangle the size of the source, then draws the source with SRC_IN,
     * so only pixels inside the rectangle keep the source color and the corners stay transparent.
     * round is the corner radius in pixels. A NullPointerException during drawing makes the method
     * return null.
     */
    private static Bitmap roundBitmapCorners(Bitmap bitmap, int round) {
        Bitmap output = null;
        if (bitmap == null) {
            return null;
        }

        try {
            Bitmap.Config config = bitmap.getConfig();
            // getConfig can return null for bitmaps whose format has no Config value, and
            // createBitmap needs a real one.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Canvas canvas = new Canvas(rounded);

            // Only this color's full alpha matters; it marks where SRC_IN keeps source pixels.
            int color = 0xff424242;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, round, round, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            output = rounded;
        } catch (NullPointerException e) {

        }


        return output;
    }

    /**
     * Here request.url holds a package name. Only icons that are BitmapDrawables are returned;
     * other drawable types and unknown packages give null.
     */
    private static Bitmap loadAppIcon(ImageRequest request) {
        PackageManager pm = instance.context.getPackageManager();
        Drawable dr;
        try {
            dr = pm.getApplicationIcon(request.url);
            if (dr instanceof BitmapDrawable) {
                return ((BitmapDrawable) dr).getBitmap();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("ImageFetcher", e.toString());
        }
        return null;
    }

    /**
     * Decodes a bitmap from a file descriptor. When the bitmap cache offers a reusable bitmap, the
     * decode writes into that bitmap's memory instead of allocating new memory.
     */
    public static Bitmap decodeFromDescriptor(FileDescriptor fd, ImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, Integer.MAX_VALUE, Integer.MAX_VALUE);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // 检查Options是否支持inBitmap设置
        if (com.android.volley.CommonUtils.hasHoneycomb()) {
            // inBitmap reuse requires a mutable decode. getReusableBitmap looks in the cache for a
            // bitmap that suits these options.
            options.inMutable = true;
            if (cache != null) {
                // Try and find a bitmap to use for inBitmap
                Bitmap inBitmap = cache.getReusableBitmap(options);

                if (inBitmap != null) {
                    options.inBitmap = inBitmap;
                }
            }
        }

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }


}
