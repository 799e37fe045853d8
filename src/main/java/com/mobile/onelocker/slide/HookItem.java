package com.mobile.onelocker.slide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.onelocker.R;

/**
 * One entry of an app's history shown beside its slide icon (e.g. a missed call): an icon, a
 * title and a detail line, opened through an intent.
 */
public class HookItem {

    protected final Context context;
    private final Bitmap icon;
    private final int defaultIcon;
    private final CharSequence title;
    private final CharSequence detail;
    private final Intent intent;

    /**
     * defaultIcon is the drawable resource shown when icon is null.
     */
    public HookItem(Context context, Bitmap icon, int defaultIcon, CharSequence title, CharSequence detail,
            Intent intent) {
        // The application context is kept because items outlive their views.
        this.context = context.getApplicationContext();
        this.icon = icon;
        this.defaultIcon = defaultIcon;
        this.title = title;
        this.detail = detail;
        this.intent = intent;
    }

    /**
     * Starts the item's intent in a new task.
     */
    public void open() {
        // The stored intent is copied, so its flags are not changed by each open.
        Intent start = new Intent(intent);
        // NEW_TASK is required when starting from an application context rather than an activity.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    /**
     * The item's list row: a frame whose child 0, the content (icon, title, detail), is what
     * moves when the row is hovered, bounced or swiped.
     */
    public View getView(View convertView, ViewGroup parent) {
        // A reused row must come from this method, because its children are looked up by index
        // below.
        FrameLayout row = (FrameLayout) convertView;
        if (row == null) {
            // Views are built with the parent's context so they take its theme.
            Context viewContext = parent.getContext();
            Resources res = viewContext.getResources();
            row = new FrameLayout(viewContext);
            LinearLayout content = new LinearLayout(viewContext);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            // One dimension serves as padding on every side and as the gap before each text.
            int padding = res.getDimensionPixelOffset(R.dimen.hook_layout_item_padding_v);
            content.setPadding(padding, padding, padding, padding);
            content.addView(new ImageView(viewContext), new LinearLayout.LayoutParams(
                    res.getDimensionPixelSize(R.dimen.contact_icon_width),
                    res.getDimensionPixelSize(R.dimen.contact_icon_height)));
            // These become children 1 and 2: the title, then the detail.
            for (int i = 0; i < 2; i++) {
                TextView text = new TextView(viewContext);
                text.setTextColor(Color.WHITE);
                text.setSingleLine(true);
                text.setPadding(padding, 0, 0, 0);
                content.addView(text);
            }
            row.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The child order is fixed: 0 is the icon, 1 the title, 2 the detail.
        ViewGroup content = (ViewGroup) row.getChildAt(0);
        ImageView iconView = (ImageView) content.getChildAt(0);
        // The icon is always set, because a reused row may still show another item's icon.
        if (icon != null) {
            iconView.setImageBitmap(icon);
        } else {
            iconView.setImageResource(defaultIcon);
        }
        ((TextView) content.getChildAt(1)).setText(title);
        ((TextView) content.getChildAt(2)).setText(detail);
        return row;
    }
}
