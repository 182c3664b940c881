/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification that
 * opens MainAct with the message's URL in a "target" extra. onNewToken saves each refreshed
 * registration token in the app's preferences. onMessageReceived passes fields of the data map to
 * showNotification. When the data map's "default" entry holds JSON, showNotification takes the
 * title, body, image and URL from a nested object instead. It downloads the image if there is one
 * and posts the notification on a high-importance channel, holding the builder, intent and bitmap
 * in fields that each call overwrites.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.push;

import android.app.ActivityManager;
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

import androidx.core.app.NotificationCompat;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import util.DebugLog;
import core.AppCore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class FireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Written from isAppInBackground on every showNotification call.
     */
    boolean isInBackground = false;
    NotificationCompat.Builder notificationBuilder;
    Intent contentIntent;

    Bitmap largeIcon;

    @Override
    public void onNewToken(String token) {
        DebugLog.log("Refreshed token: " + token);
        AppCore.holder.getInstance().getPrefs().putString("FCM_TOKEN", token);
    }

    /**
     * Starts at true and turns false only when a process at IMPORTANCE_FOREGROUND lists this app's
     * package name, so an empty process list reads as background.
     */
    private boolean isAppInBackground(Context applicationContext) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(applicationContext.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    private void showNotification(String messageTitle,
                                  String messageBody,
                                  String image,
                                  String intentUrl, String data) {
        try {
            // A "default" value such as {"GCM":"{\"data\":{\"title\":\"Hi\"}}"} replaces all four
            // arguments, and keys missing from the inner object become empty strings. A missing
            // "GCM" or "data" level throws, and the outer catch then drops the message.
            if (data != null && !data.isEmpty()) {
                JSONObject obj = new JSONObject(data);
                obj = new JSONObject(obj.optString("GCM"));
                obj = obj.optJSONObject("data");
                messageTitle = obj.optString("title");
                messageBody = obj.optString("message");
                image = obj.optString("image");
                intentUrl = obj.optString("url");
            }
            isInBackground = isAppInBackground(getApplicationContext());
            if (isInBackground) {
                contentIntent = new Intent(FireBaseMessagingService.this, MainAct.class);
            } else {
                contentIntent = new Intent(FireBaseMessagingService.this, MainAct.class);
            }
            // MainAct reads the URL from the "target" extra. With CLEAR_TOP, any activities above
            // an existing MainAct in the task are closed so it comes to the front.
            final Bundle bundle = new Bundle();
            bundle.putString("target", intentUrl);
            contentIntent.putExtras(bundle);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent only once;
            // FLAG_UPDATE_CURRENT puts this message's target into it; FLAG_IMMUTABLE as targetSdk 31+ requires.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(FireBaseMessagingService.this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // A failed download or decode is only logged; the notification is then posted without
            // a picture.
            largeIcon = null;
            // The download blocks the calling thread until the image arrives or fails, and the
            // bitmap is decoded at its full size.
            if (image != null && !image.isEmpty()) {
                try (InputStream in = new URL(image).openConnection().getInputStream()) {
                    largeIcon = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // With a bitmap, the picture is both the large icon and the expanded BigPictureStyle;
            // without one, BigTextStyle lets a long body expand.
            if (largeIcon != null) {
                notificationBuilder =
                        new NotificationCompat.Builder(FireBaseMessagingService.this, "channel_id")
                                .setContentTitle(messageTitle)

                                .setSmallIcon(R.mipmap.app_icon)
                                .setLargeIcon(largeIcon)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon).setBigContentTitle(messageTitle).setSummaryText(messageBody))
                                .setContentIntent(pendingIntent);
            } else {
                notificationBuilder =
                        new NotificationCompat.Builder(FireBaseMessagingService.this, "channel_id")
                                .setContentTitle(messageTitle)
                                .setContentText(messageBody)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                                .setSmallIcon(R.mipmap.app_icon)
                                .setLargeIcon(largeIcon)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only on API 26 and later. The channel id must match the builder's
            // "channel_id", and creating a channel that already exists leaves its importance as it
            // was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                        new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 0 makes each new message replace the previous notification rather than
            // add another.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            // A failure in parsing, building or posting is only logged, so that message shows
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        DebugLog.log(message.getData().toString());
        // Only the data payload is read. get returns null for absent keys, and a null or empty
        // "default" keeps the other four values as passed.
        showNotification(message.getData().get("title"), message.getData().get("message"),
                message.getData().get("image"), message.getData().get("url"), message.getData().get("default"));
    }
}
