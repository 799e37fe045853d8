/*
 * Turns a push payload into either a system notification or a stored dialog request, and tracks
 * that it was handled. The constructor reads the title, text, clearability and display area from
 * the JSON, plus two nested commands. execute then branches on the display area. For areas 0 and 2
 * it may fetch an icon bitmap first. showNotification then builds click and delete PendingIntents
 * that carry the nested commands to DialogActivity, or a service intent for app detail links. For
 * area 1 the payload is written to shared preferences. The context and icon fields are filled in
 * execute and read by showNotification, so that order is required.
 */
package com.galrodor.push.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.images.ImageFetcher;
import com.mobile.images.ImageRequest;
import com.mobile.images.ImageStyle;
import com.mobile.log.Logger;
import com.galrodor.push.DialogActivity;
import com.galrodor.push.provider.PushProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationCommand extends Command {

    private Context context;

    private String title;

    private String description;

    private boolean clearable;

    private Command clickAction;

    private Command deleteAction;

    private int displayArea = 0;

    private String clickValue;

    private Bitmap icon;

    NotificationCommand(String action, JSONObject value) {
        super(action, value);
        // optString yields an empty string rather than null when a key is missing, so the title
        // and text are never null here.
        this.title = value.optString("title");
        this.description = value.optString("description");
        // A missing "clearable" counts as true, so notifications can be swiped away unless the
        // payload says false.
        this.clearable = value.optBoolean("clearable", true);
        this.clickAction = parse(value.optString("click_action"), value.optJSONObject("click_value"));
        this.deleteAction = parse(value.optString("delete_action"), value.optJSONObject("delete_value"));
        // A missing display area reads as 0, the plain notification case.
        this.displayArea = value.optInt("display_area");
        // optString on a nested object returns its JSON text, so clickValue carries the same data
        // as click_value and is parsed again in isAppDetailUrl and parseDetailObject.
        this.clickValue = value.optString("click_value");
    }

    /**
     * Both the click and delete intents target DialogActivity, and the boolean extra tells it
     * which one fired; with the NONE command no command extras or message id are added.
     */
    private static PendingIntent createPendingIntent(Context context, Command command, int id, boolean delete) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("is_deleting_intent", delete);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (command != NONE) {
            intent.putExtra("command_action", command.getAction());
            intent.putExtra("command_value", command.getValue());
            intent.putExtra("message_id", id);
        }
        // Distinct request codes keep the click and delete PendingIntents apart; with one code,
        // FLAG_UPDATE_CURRENT would let the later call overwrite the earlier one's extras, since
        // extras don't count toward PendingIntent identity.
        return PendingIntent.getActivity(context, delete ? DELETE_REQUEST_CODE : REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static final int REQUEST_CODE = 428278807;
    private static final int DELETE_REQUEST_CODE = 428278808;


    private boolean isAppDetailUrl(String clickValue) {
        if (!TextUtils.isEmpty(clickValue)) {
            try {
                JSONObject jsonObject = new JSONObject(clickValue);
                if (jsonObject.optString("url").startsWith("estore://app_detail_page")) {
                    return true;
                }
            } catch (JSONException e) {
                Logger.warn(this.getClass().getSimpleName(), e.toString());
            }
        }
        return false;
    }

    /**
     * Returns null for empty or unparsable text; otherwise any missing field becomes an empty
     * string.
     */
    private DetailObject parseDetailObject(String detailJson){
        if (!TextUtils.isEmpty(detailJson)) {
            try {
                JSONObject jsonObject = new JSONObject(detailJson);
                DetailObject detailObject = new DetailObject();
                detailObject.setAppId(jsonObject.optString("app_id"));
                detailObject.setName(jsonObject.optString("name"));
                detailObject.setIconUrl(jsonObject.optString("icon_url"));
                detailObject.setPackageName(jsonObject.optString("package_name"));
                detailObject.setVersionName(jsonObject.optString("version_name"));
                return detailObject;
            } catch (JSONException e) {
                Logger.warn(this.getClass().getSimpleName(),e.toString());
            }
        }
        return null;
    }

    private void showNotification(Context context){
        ActionLogger logger = new ActionLogger();
        boolean isAppDetailUrl = isAppDetailUrl(clickValue);
        PendingIntent deleteIntent = createPendingIntent(context, this.deleteAction, getId(), true);
        PendingIntent clickIntent = createPendingIntent(context, this.clickAction, getId(), false);
        Intent serviceIntent = new Intent();
        // The service is named by a class string under the app's own package, so package "a.b"
        // resolves to "a.b.service.DetailBackgroundService".
        serviceIntent.setClassName(context.getPackageName(),context.getPackageName()+".service.DetailBackgroundService");
        serviceIntent.putExtra("update_notification", REQUEST_CODE);
        serviceIntent.putExtra("push_detail",parseDetailObject(clickValue));
        // All notifications share this code, so the extras of this one replace earlier ones.
        PendingIntent detailIntent = PendingIntent.getService(context,428868119,serviceIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        PushProvider pushProvider = PushProvider.getInstance();
        // An app detail link opens through the detail service; any other click runs the click
        // command. All notifications share one id, so a newer one replaces the shown one.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(description)
                .setLargeIcon(icon)
                .setOngoing(!clearable)
                .setAutoCancel(clearable)
                .setContentIntent(isAppDetailUrl ? detailIntent : clickIntent)
                .setDeleteIntent(deleteIntent);
        // Big picture style is used only for display area 2 and only when an icon was loaded;
        // otherwise the standard layout is kept.
        if (displayArea == 2 && icon != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(icon));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(REQUEST_CODE, builder.build());
        logger.log("notify", getId());
    }

    @Override
    public final void execute(Context context) {
        // Stored so that showNotification, reached through the image path, uses the same context.
        this.context = context;
        // Ties the click command to this message's id before any intent is built from it.
        this.clickAction.setMessageId(getId());
        switch (this.displayArea) {
            case 0:
            case 2:
                Logger.info("Notification", "execute display a push notification, title: " + title);
                // The icon URL comes from the raw payload, not from a field parsed in the
                // constructor.
                String imageUrl = this.payload.optString("icon_url");
                Logger.info("Notification", "executeNotification id: " + this.getId()+" iconUrl: "+imageUrl);
                if(!TextUtils.isEmpty(imageUrl)) {
                    ImageStyle imageStyle;
                    // Area 0 asks for the default image size; area 2 asks for a large one to fill
                    // the big picture style.
                    if(this.displayArea == 0) {
                        imageStyle = ImageStyle.DEFAULT;
                    }else {
                        imageStyle = ImageStyle.LARGE;
                    }
                    ImageRequest imageRequest = new ImageRequest(imageUrl, imageStyle);

                    // fetchBitmap runs on the calling thread; when a URL is given, the
                    // notification is shown only if it returns a bitmap.
                    if((this.icon = ImageFetcher.getInstance(context).fetchBitmap(imageRequest)) != null) {
                        Logger.info("Notification", "onImageLoaded id: "+this.getId());
                        showNotification(this.context);
                    }
                }else {
                    showNotification(context);
                }

                LorviRenAnalytics.trackEvent("push", "show", ""+getId());
                Logger.warn("beluga_show", "push-->show-->"+getId());
                break;

            case 1:
                Logger.info("Notification", "execute display a push dialog, title: " + this.title);
                // A single "dialog" key holds the payload, so a newer dialog replaces one not yet
                // shown, and commit writes synchronously before execute returns.
                SharedPreferences sharedPreferences = context.getSharedPreferences("pending_notification", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("dialog", this.payload.toString());
                editor.putInt("message_id", this.getId());
                editor.commit();
                break;

            default:
                // Any area other than 0, 1 or 2 throws before track runs.
                throw new IllegalArgumentException("Unknown display area: " + this.displayArea);
        }
        this.track();
    }
}
