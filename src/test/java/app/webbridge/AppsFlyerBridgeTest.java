/*
 * Checks which recordEvent calls reach the SDK and with which values. The shadow replaces the
 * SDK's internal logEvent and stores each event as its name followed by its values in key order.
 * Because of that ordering, the expected strings do not depend on the order of the map the bridge
 * builds.
 */
package app.webbridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.AppHost;

/**
 * The page's "appsflyer" bridge hands named events with their values to the AppsFlyer SDK. The SDK
 * keeps its in-app events queued and unlogged here, so the values are caught where the SDK takes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFlyerBridgeTest.Sdk.class, instrumentedPackages = "com.appsflyer.internal")
public class AppsFlyerBridgeTest {
    @Implements(className = "com.appsflyer.internal.AFb1vSDK")
    public static class Sdk {
        static final List<Object> events = new ArrayList<>();

        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            events.add(name + " " + new java.util.TreeMap<>(values));
        }
    }

    @Test
    public void namedEventsReachTheSdkWithTheirValues() {
        // events is static and shared by every test in this class, so it is cleared first.
        Sdk.events.clear();
        AppsFlyerBridge bridge = new AppsFlyerBridge(AppHost.app());
        // An empty or null name is expected to log nothing. A null or unparsable JSON body still
        // logs the event, with no values. An array value prints as its JSON text.
        bridge.recordEvent("", "{\"af_revenue\":1}");
        bridge.recordEvent(null, "{}");
        bridge.recordEvent("af_purchase", "{\"af_revenue\":12.5,\"af_content_id\":\"p1\",\"af_quantity\":2,\"tags\":[\"a\"]}");
        bridge.recordEvent("af_search", null);
        bridge.recordEvent("af_view", "not json");
        assertEquals(List.of("af_purchase {af_content_id=p1, af_quantity=2, af_revenue=12.5, tags=[\"a\"]}",
                "af_search {}", "af_view {}"), Sdk.events);
    }
}
