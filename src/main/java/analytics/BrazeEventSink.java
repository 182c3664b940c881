/*
 * Declares a sink for analytics calls: custom events, purchases and user attributes. Only
 * logPurchase and logEventWithProperties declare JSONException, so callers of those two must catch
 * or rethrow it while the other four methods need no such handling.
 */
package analytics;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public interface BrazeEventSink {

    void logCustomEvent(@NotNull String eventName, Map<String, ? extends Object> eventProperties);

    void logPurchase(@NotNull String productId, double price, @NotNull String currency, Integer quantity, Map<String, ? extends Object> serviceProperties)
            throws JSONException;

    void logEventWithProperties(@NotNull String eventName, Map<String, ? extends Object> eventProperties) throws JSONException;

    void setCustomAttribute(@NotNull String key, @NotNull Object value);

    void setCustomAttributeArray(@NotNull String key, @NotNull Object value);

    void setUserAttributes(@NotNull Map<String, ? extends Object> customAttributes);
}
