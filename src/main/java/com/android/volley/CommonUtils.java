/*
 * Reads and writes single values in the app's default SharedPreferences, rotates and letterboxes
 * bitmaps, and reads an HTTP entity's body as text or JSON. readJson builds on readString, which
 * builds on getContent and closes the stream whatever happens while reading.
 */
package com.android.volley;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mobile.network.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers: values in the default SharedPreferences, screen width, bitmap rotation and fitting,
 * and reading an HTTP entity.
 */
public final class CommonUtils
{
    /**
     * Returns defValue when the key has never been stored.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * A key that was never stored reads as 0.
     */
    public static long getLong(Context context, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value)
    {
        // commit() writes the value to storage before returning, so a read right after sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    // screen width in pixels
    public static int getScreenWidth(Context context)
    {
        // This is the width in the current orientation, so it changes when the device turns.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // the bitmap turned clockwise by degrees
    public static Drawable rotateBitmap(Bitmap bitmap, int degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output takes the rotated bounds; for example, a 200x100 bitmap turned 90 degrees
        // comes back 100x200, and filtering smooths the edges.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // System resources are used, so the drawable takes the system display density rather than
        // the app's.
        return new BitmapDrawable(Resources.getSystem(), rotated);
    }

    // a width x height bitmap filled with bgColor, the source scaled to fit and centred on it
    public static Bitmap fitBitmap(Bitmap bitmap, int width, int height, int bgColor)
    {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        // Picks the smaller ratio so the whole source fits; for example, 400x200 into 100x100
        // gives scale 0.25, drawn 100x50 at left 0, top 25.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.round(bitmap.getWidth() * scale);
        int scaledHeight = Math.round(bitmap.getHeight() * scale);
        // Integer division puts any odd leftover pixel on the right or bottom edge.
        int left = (width - scaledWidth) / 2;
        int top = (height - scaledHeight) / 2;
        // A null source rect draws the whole bitmap, and the filter flag smooths the scaling.
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // BitmapFactory.Options.inBitmap exists from API 11
    public static boolean hasHoneycomb()
    {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static InputStream getContent(HttpEntity entity) throws IOException
    {
        return entity.getContent();
    }

    public static String readString(HttpEntity entity) throws IOException
    {
        InputStream is = getContent(entity);
        try
        {
            // The charset comes from the entity's Content-Type header.
            return StreamUtil.readText(is, EntityUtils.getContentCharSet(entity));
        }
        finally
        {
            // Closing in finally releases the stream even when reading throws.
            is.close();
        }
    }

    // null for an empty body
    public static JSONObject readJson(HttpEntity entity) throws IOException, JSONException
    {
        String text = readString(entity);
        // Null or empty text gives null, and text that is not a JSON object throws JSONException.
        return TextUtils.isEmpty(text) ? null : new JSONObject(text);
    }
}
