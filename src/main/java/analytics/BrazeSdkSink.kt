/*
 * Adapts the analytics sink calls to the Braze SDK: events and purchases are logged with any
 * property map wrapped in BrazeProperties, and attributes go to the SDK's current user. The SDK
 * instance is looked up from the context on every call rather than held.
 */
package analytics

import android.content.Context
import com.braze.Braze
import com.braze.models.outgoing.BrazeProperties
import java.math.BigDecimal

/** Hands the multiplexer's events to the Braze SDK. */
class BrazeSdkSink(private val context: Context) : BrazeEventSink {
  private val braze get() = Braze.getInstance(context)

  override fun logCustomEvent(eventName: String, eventProperties: Map<String, *>?) =
    braze.logCustomEvent(eventName, eventProperties?.let { BrazeProperties(it) })

  /**
   * The SDK takes currency before price. A null quantity counts as 1, and BigDecimal.valueOf keeps
   * 19.99 as 19.99 instead of its binary expansion.
   */
  override fun logPurchase(productId: String, price: Double, currency: String, quantity: Int?, serviceProperties: Map<String, *>?) =
    braze.logPurchase(productId, currency, BigDecimal.valueOf(price), quantity ?: 1, serviceProperties?.let { BrazeProperties(it) })

  override fun logEventWithProperties(eventName: String, eventProperties: Map<String, *>?) =
    logCustomEvent(eventName, eventProperties)

  override fun setCustomAttribute(key: String, value: Any) {
    // With no current user the attribute is dropped.
    braze.currentUser?.setCustomAttribute(key, value)
  }

  override fun setCustomAttributeArray(key: String, value: Any) {
    braze.currentUser?.addToCustomAttributeArray(key, value.toString())
  }

  /**
   * Null values are skipped, since setCustomAttribute takes a non-null value.
   */
  override fun setUserAttributes(customAttributes: Map<String, *>) =
    customAttributes.forEach { (key, value) -> if (value != null) setCustomAttribute(key, value) }
}
