/*
 * Checks how the bridge turns a page's JSON parameters into the Bundle handed to the analytics
 * SDK. The shadow replaces logEvent and setUserProperty, and both append to one shared list in
 * call order. Each event adds its name and then its Bundle, and each user property adds one
 * name=value string. That fixed order is why the nine entries are read back by position.
 */
package app.webbridge;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.AppHost;

/**
 * The page's "AnalyticsWebInterface" bridge logs events to Firebase Analytics. Measurement stays
 * disabled under Robolectric and shows nothing, so the Bundle is caught where the SDK takes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseBridgeTest.Sdk.class, instrumentedPackages = "com.google.firebase.analytics")
public class FirebaseBridgeTest {
    @Implements(FirebaseAnalytics.class)
    public static class Sdk {
        static final List<Object> calls = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            calls.add(name);
            calls.add(params);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            calls.add(name + "=" + value);
        }
    }

    @Test
    public void paramsBecomeTheBundleTheSdkLogs() {
        // calls is static and shared by every test in this class, so it is cleared first.
        Sdk.calls.clear();
        FirebaseBridge bridge = new FirebaseBridge(AppHost.app());
        // ecommerceLogEvent makes value, tax, shipping and discount doubles whether they arrive as
        // strings or integers, so "12.5" becomes 12.5 and 1 becomes 1.0. Other whole numbers, such
        // as count, stay longs.
        bridge.ecommerceLogEvent("purchase", "{\"value\":\"12.5\",\"tax\":1,\"shipping\":2.5,\"discount\":0,"
                + "\"currency\":\"USD\",\"count\":3,\"items\":[{\"item_id\":\"p1\",\"price\":3,\"quantity\":2,\"score\":0.5},{\"price\":\"4.5\"}]}");
        bridge.logEvent("screen_view", "{\"screen_name\":\"home\"}");
        bridge.logEvent("search", "not json");
        bridge.setUserProperty("tier", "gold");
        bridge.logEvent("refund", "{\"value\":\"\",\"currency\":\"USD\"}");

        assertEquals(9, Sdk.calls.size());
        assertEquals("purchase", Sdk.calls.get(0));
        Bundle b = (Bundle) Sdk.calls.get(1);
        assertEquals(12.5, b.get("value"));
        assertEquals(1.0, b.get("tax"));
        assertEquals(2.5, b.get("shipping"));
        assertEquals(0.0, b.get("discount"));
        assertEquals("USD", b.get("currency"));
        assertEquals(3L, b.get("count"));
        // Each item becomes its own Bundle in a parcelable list. price becomes a double (3 becomes
        // 3.0, and "4.5" becomes 4.5), quantity stays a long, and a fractional field such as score
        // stays 0.5.
        Bundle item = b.<Bundle>getParcelableArrayList("items").get(0);
        assertEquals("[p1, 3.0, 2, 0.5]", List.of(item.get("item_id"), item.get("price"), item.get("quantity"), item.get("score")).toString());
        assertEquals(2L, item.get("quantity"));
        assertEquals(4.5, b.<Bundle>getParcelableArrayList("items").get(1).get("price"));
        assertEquals("screen_view", Sdk.calls.get(2));
        assertEquals("home", ((Bundle) Sdk.calls.get(3)).getString("screen_name"));
        assertEquals("search", Sdk.calls.get(4));
        // Text that is not JSON still logs the event, with an empty Bundle.
        assertEquals(0, ((Bundle) Sdk.calls.get(5)).size());
        assertEquals("tier=gold", Sdk.calls.get(6));
        assertEquals("refund", Sdk.calls.get(7));
        // An empty value leaves the whole Bundle empty, so currency is dropped as well.
        assertEquals(0, ((Bundle) Sdk.calls.get(8)).size());
    }
}
