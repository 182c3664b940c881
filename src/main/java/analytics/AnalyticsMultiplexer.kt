/*
 * Fans each analytics call out to a list of BrazeEventSink services, in list order, so callers can
 * treat several sinks as one. Until setServices runs, the list is null and every call is silently
 * dropped. setServices replaces the list rather than adding to it.
 */
package analytics

import org.json.JSONException

class AnalyticsMultiplexer : BrazeEventSink {

  private var services: List<BrazeEventSink>? = null

  override fun setUserAttributes(properties: Map<String, Any?>) {
    services?.forEach { it.setUserAttributes(properties) }
  }

  @Throws(JSONException::class)
  override fun logPurchase(
    productId: String,
    price: Double,
    currency: String,
    quantity: Int?,
    properties: Map<String, Any?>?,
  ) {
    services?.forEach { it.logPurchase(productId, price, currency, quantity, properties) }
  }

  override fun logCustomEvent(userId: String, traits: Map<String, Any?>?) {
    services?.forEach { it.logCustomEvent(userId, traits) }
  }

  @Throws(JSONException::class)
  override fun logEventWithProperties(name: String, properties: Map<String, Any?>?) {
    services?.forEach { it.logEventWithProperties(name, properties) }
  }

  override fun setCustomAttribute(key: String, value: Any) {
    services?.forEach { it.setCustomAttribute(key, value) }
  }

  override fun setCustomAttributeArray(key: String, value: Any) {
    services?.forEach { it.setCustomAttributeArray(key, value) }
  }

  fun setServices(services: List<BrazeEventSink>) {
    this.services = services
  }

  companion object {
    private var instance: AnalyticsMultiplexer? = null

    /**
     * Creates the shared instance on first call and returns that same object afterwards, so
     * JsBridge's default and whoever calls setServices reach one multiplexer.
     */
    fun getOrCreate(): AnalyticsMultiplexer = instance ?: AnalyticsMultiplexer().also {
      instance = it
    }
  }
}
