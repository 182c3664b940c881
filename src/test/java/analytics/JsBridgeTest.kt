/*
 * Posts raw JSON strings through JsBridge with a recording sink installed in the shared
 * AnalyticsMultiplexer before each test, and compares the recorded calls in order: one test maps
 * each message type to a sink method, the other shows that bad or partial messages cause no call.
 */
package analytics

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** JsBridge hands each message type to the multiplexer's sinks and drops what it must. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
  /**
   * A new list per test instance, as JUnit makes one instance per test, so tests do not see each
   * other's calls.
   */
  private val calls = mutableListOf<String>()

  private val recorder = object : BrazeEventSink {
    override fun logCustomEvent(eventName: String, eventProperties: Map<String, *>?) { calls += "custom $eventName $eventProperties" }
    override fun logPurchase(productId: String, price: Double, currency: String, quantity: Int?, serviceProperties: Map<String, *>?) { calls += "purchase $productId $price $currency $quantity" }
    override fun logEventWithProperties(eventName: String, eventProperties: Map<String, *>?) { calls += "event $eventName $eventProperties" }
    override fun setCustomAttribute(key: String, value: Any) { calls += "attr $key $value" }
    override fun setCustomAttributeArray(key: String, value: Any) { calls += "array $key $value" }
    override fun setUserAttributes(customAttributes: Map<String, *>) { calls += "user $customAttributes" }
  }

  @Before
  fun useRecorder() = AnalyticsMultiplexer.getOrCreate().setServices(listOf(recorder))

  private fun post(json: String) = JsBridge().postMessage(json)

  @Test
  fun eachTypeReachesTheSinks() {
    post("""{"type":"updateCustomUserAttribute","data":{"tier":"gold","tags":{"a":[1,2]}}}""")
    post("""{"type":"updateCustomUserAttributeValue","data":{"key":"age","value":30}}""")
    post("""{"type":"addToCustomUserAttributeArray","data":{"key":"liked","value":"lipstick"}}""")
    post("""{"type":"trackEvent","data":{"eventName":"view","properties":{"id":"p1"}}}""")
    post("""{"type":"purchaseEvent","data":{"productId":"p1","price":12.5,"currency":"USD","quantity":2}}""")
    post("""{"type":"purchaseEvent","data":{"productId":"p2","price":12,"currency":"USD"}}""")
    post("""{"type":"identify","data":{"userId":"u1","traits":{"vip":true}}}""")
    // The mapping shown: updateCustomUserAttribute goes whole to setUserAttributes with nested
    // maps and lists, identify becomes a custom event named by the user id, an integer price
    // arrives as 12.0 and a missing quantity as null.
    assertEquals(listOf(
      "user {tier=gold, tags={a=[1, 2]}}", "attr age 30", "array liked lipstick",
      "event view {id=p1}", "purchase p1 12.5 USD 2", "purchase p2 12.0 USD null", "custom u1 {vip=true}"), calls)
  }

  @Test
  fun malformedOrIncompleteMessagesAreDropped() {
    // One rejection per post: not JSON, no type, data not an object, trackEvent without eventName,
    // a null value, a string price, an unknown type.
    post("not json")
    post("""{"data":{"key":"age","value":1}}""")
    post("""{"type":"trackEvent","data":"x"}""")
    post("""{"type":"trackEvent","data":{"properties":{}}}""")
    post("""{"type":"updateCustomUserAttributeValue","data":{"key":"age","value":null}}""")
    post("""{"type":"purchaseEvent","data":{"productId":"p1","price":"12","currency":"USD"}}""")
    post("""{"type":"unknown","data":{}}""")
    assertEquals(emptyList<String>(), calls)
  }
}
