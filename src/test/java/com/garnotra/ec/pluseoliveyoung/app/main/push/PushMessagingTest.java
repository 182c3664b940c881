/*
 * Checks the two Firebase messaging services the app declares. Each must turn a data message into
 * a notification on channel_id whose tap opens MainAct with the link, and each must store a new
 * token under FCM_TOKEN. Messages are built with message and push, posted checks the single
 * notification and follows its tap, and style names its template. Because posted expects exactly
 * one notification, each new message within a test must replace the last.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import api.ApiConfig;
import core.AppCore;
import host.AppHost;

/** Firebase hands data messages and tokens to the two declared messaging services. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private final AppHost host = new AppHost();
    private final ShadowNotificationManager notifications =
            shadowOf(AppHost.app().getSystemService(NotificationManager.class));
    private static final String GCM = "{\"GCM\":\"{\\\"data\\\":{\\\"title\\\":\\\"T2\\\",\\\"message\\\":\\\"M2\\\",\\\"url\\\":\\\"https://shop/2\\\"}}\"}";

    @After
    public void stop() {
        host.stop();
    }

    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments come in key, value order, so an odd count throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) b.addData(pairs[i], pairs[i + 1]);
        return b.build();
    }

    private static RemoteMessage push(String title, String image, String url, String json) {
        // The body is always "Body " plus the title, which the summary and text assertions rely
        // on.
        return message("title", title, "message", "Body " + title, "image", image, "url", url, "default", json);
    }

    /**
     * Asserts there is exactly one notification, fires its content intent, and checks that the
     * started activity is MainAct carrying the link under the extra key that each service uses
     * (url or target).
     */
    private Notification posted(String extra, String url) throws Exception {
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(0);
        assertEquals("channel_id", n.getChannelId());
        // Android refuses, from targetSdk 31, a PendingIntent without a mutability flag; Robolectric does not.
        assertTrue((shadowOf(n.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        n.contentIntent.send();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra(extra));
        return n;
    }

    private static String style(Notification n) {
        // EXTRA_TEMPLATE holds a class name such as android.app.Notification$BigPictureStyle. The
        // greedy regex strips everything up to the last dollar sign, leaving BigPictureStyle.
        return n.extras.getString(Notification.EXTRA_TEMPLATE).replaceAll(".*\\$", "");
    }

    private <T extends FirebaseMessagingService> T service(Class<T> type) {
        return Robolectric.buildService(type).create().get();
    }

    @Test
    public void oygPostsDataMessagesBrazeLeavesAndStoresTokens() throws Exception {
        OYGFirebaseMessagingService service = service(OYGFirebaseMessagingService.class);
        // An image URL under the API base URL; with it, the message is expected to post in
        // big-picture style with the title and body as big title and summary.
        String image = ApiConfig.INSTANCE.getBaseUrl() + "images/push.png";

        service.onMessageReceived(push("T1", image, "https://shop/1", null));
        Notification n = posted("url", "https://shop/1");
        assertEquals("BigPictureStyle", style(n));
        assertEquals("T1", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Body T1", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

        // The same title and url, now with the GCM envelope. The tap must carry shop/2 and the
        // title must be T2, so the envelope's values take over.
        service.onMessageReceived(push("T1", null, "https://shop/1", GCM));
        n = posted("url", "https://shop/2");
        assertEquals("BigTextStyle", style(n));
        assertEquals("T2", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M2", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        AppHost.app().getSystemService(NotificationManager.class).cancelAll();
        // A message marked _ab true is expected to post nothing. cancelAll comes first, so
        // getNotification(0) reads null only if this message posted nothing.
        service.onMessageReceived(message("_ab", "true", "t", "Braze", "a", "from braze"));
        assertNull(notifications.getNotification(0));

        service.onNewToken("token-1");
        assertEquals("token-1", AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN"));
    }

    @Test
    public void fireBaseServicePostsWithTargetOnTheTargetedSdkAndStoresTokens() throws Exception {
        // The target SDK is pinned because posted asserts that the PendingIntent has a mutability
        // flag.
        assertEquals(34, AppHost.app().getApplicationInfo().targetSdkVersion);
        FireBaseMessagingService service = service(FireBaseMessagingService.class);

        service.onMessageReceived(push("T1", null, "https://shop/1", GCM));
        Notification n = posted("target", "https://shop/2");
        assertEquals("BigTextStyle", style(n));
        assertEquals("T2", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An empty default string rather than null, so the message's own fields are used with the
        // picture style.
        service.onMessageReceived(push("T1", ApiConfig.INSTANCE.getBaseUrl() + "images/push.png", "https://shop/1", ""));
        n = posted("target", "https://shop/1");
        assertEquals("BigPictureStyle", style(n));
        assertEquals("Body T1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Next, two messages without a picture: tapping the second, with the first untapped, opens its own target.
        service.onMessageReceived(push("T3", null, "https://shop/3", ""));
        // Only one notification remains after both messages, and its tap must open shop/4 rather
        // than shop/3.
        service.onMessageReceived(push("T4", null, "https://shop/4", ""));
        assertEquals("BigTextStyle", style(posted("target", "https://shop/4")));

        service.onNewToken("token-2");
        assertEquals("token-2", AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN"));
    }
}
