/*
 * Turns incoming Firebase data messages into system notifications, unless the Braze SDK claims the
 * message first. onMessageReceived reads title, message, image, url and an optional "default" JSON
 * payload from the data map and hands them to sendNotification. When that payload is present,
 * sendNotification takes all four values from the fields nested under GCM.data instead. It then
 * tries to download the image and picks a big-picture or big-text style depending on whether a
 * bitmap was decoded. It posts the result under one fixed id, and tapping it opens MainAct with
 * the url as an extra. onNewToken only stores a refreshed token in preferences under FCM_TOKEN.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.braze.push.BrazeFirebaseMessagingService;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import core.AppCore;
import util.AppLog;

public class OYGFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Instance fields reused by every sendNotification call; builder and intent are overwritten
     * each time rather than accumulated.
     */
    NotificationCompat.Builder builder;
    Intent intent;
    Bitmap imageBitmap;

    private void sendNotification(String title, String message, String image, String url, String json)
    {
        try
        {
            // The GCM value is itself a JSON string that is parsed a second time, e.g.
            // {"GCM":"{\"data\":{\"title\":\"Hi\"}}"}; if GCM or data is absent, the parse or the
            // data dereference throws, the outer catch logs it and no notification is posted.
            if(json != null && !json.isEmpty())
            {
                AppLog.debug("[sendNotification] default pushData not null !!");

                JSONObject jObject = new JSONObject(json);
                String gcmString = jObject.optString("GCM");
                JSONObject gcmObject = new JSONObject(gcmString);
                JSONObject data = gcmObject.optJSONObject("data");

                // optString yields an empty string for a missing key, so the arguments passed in
                // are replaced even when the nested field is absent.
                title = data.optString("title");
                message = data.optString("message");
                image = data.optString("image");
                url = data.optString("url");
            }

            intent = new Intent(this, MainAct.class);
            AppLog.debug("targetLink: " + url);

            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            intent.putExtras(bundle);
            // CLEAR_TOP makes an existing MainAct in the task come forward with the activities
            // above it removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent, whose url extra is replaced by the newest push; the mutability flag
            // is chosen by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            // drop the image of an earlier push so a failed download shows none
            imageBitmap = null;
            // A null or malformed image URL throws here and is caught, and decodeStream returns
            // null for undecodable data; either way imageBitmap stays null and the text style
            // below is used.
            try (InputStream in = new URL(image).openConnection().getInputStream()) {
                imageBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if(imageBitmap != null) {
                // With a bitmap, it serves as both the large icon and the expanded picture, and
                // the message becomes the summary line.
                builder = new NotificationCompat.Builder(this, "channel_id")
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.app_icon) // notification icon
                        .setLargeIcon(imageBitmap) // main image
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(imageBitmap)
                                .setBigContentTitle(title)
                                .setSummaryText(message)
                        )
                        .setContentIntent(pendingIntent);
            }
            else{

                // Without a bitmap, the large icon is null and the message is shown as expandable
                // big text.
                builder = new NotificationCompat.Builder(this, "channel_id")
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setSmallIcon(R.mipmap.app_icon)
                        .setLargeIcon(imageBitmap)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs an existing channel whose id matches the
            // builder's "channel_id"; creating it again with the same id does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel_id","channel_name", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Fixed id 0 means each new push replaces the previously shown one.
            notificationManager.notify(0, builder.build());
        }
        catch (Exception e)
        {
            AppLog.error("[Exception] " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLog.debug(remoteMessage.getData().toString());

        // handleBrazeRemoteMessage returns true when it has handled the message itself; only other
        // messages reach the app's own notification path.
        if (!BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String image = remoteMessage.getData().get("image");
            String url = remoteMessage.getData().get("url");
            String json = remoteMessage.getData().get("default");

            sendNotification(title, message, image, url, json);

        }
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        AppLog.debug("Refreshed token received");
        // The token is only persisted locally here.
        AppCore.holder.getInstance().getPrefs().putString("FCM_TOKEN", refreshedToken);

    }
}
