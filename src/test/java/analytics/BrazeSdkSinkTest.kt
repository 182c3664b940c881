/*
 * Checks end to end that each supported JsBridge message type lands in Braze's stored queue: it
 * posts six messages, polls the SDK's shared-preferences files until every expected fragment
 * appears or 200 polls pass, then asserts on what was found.
 */
package analytics

import com.braze.Braze
import host.AppHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The page's messages reach the Braze SDK's queue through the sink the application sets up. */
@RunWith(RobolectricTestRunner::class)
class BrazeSdkSinkTest {
  private val app = AppHost.app()

  /** What Braze keeps queued for its server: its stored events and user attributes. */
  private fun queued() = File(app.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty()
    .filter { it.name.startsWith("com.appboy.storage.") }
    .joinToString { app.getSharedPreferences(it.name.removeSuffix(".xml"), 0).all.values.toString() }

  @Test
  fun eachMessageTypeIsQueuedByBraze() {
    // A fresh SDK instance on this test's application, with no requests sent.
    Braze.wipeData(app)
    // With sending off, events stay in local storage where queued can read them.
    Braze.outboundNetworkRequestsOffline = true
    val bridge = JsBridge()
    bridge.postMessage("""{"type":"updateCustomUserAttribute","data":{"tier":"gold"}}""")
    bridge.postMessage("""{"type":"updateCustomUserAttributeValue","data":{"key":"age","value":30}}""")
    bridge.postMessage("""{"type":"addToCustomUserAttributeArray","data":{"key":"liked","value":"lipstick"}}""")
    bridge.postMessage("""{"type":"trackEvent","data":{"eventName":"view","properties":{"id":"p1"}}}""")
    bridge.postMessage("""{"type":"purchaseEvent","data":{"productId":"p1","price":12.5,"currency":"USD"}}""")
    bridge.postMessage("""{"type":"identify","data":{"userId":"u1","traits":{"vip":true}}}""")
    // Fragments in the SDK's stored form: identify is kept as a custom event named by the user id
    // with the traits as properties, and a purchase without quantity as q 1.
    val expected = listOf(""""tier":"gold"""", """"age":30""",
      """{"name":"add","data":{"key":"liked","value":"lipstick"}""",
      """{"name":"ce","data":{"n":"view","p":{"id":"p1"}}""",
      """{"name":"p","data":{"pid":"p1","c":"USD","p":12.5,"q":1}""",
      """{"name":"ce","data":{"n":"u1","p":{"vip":true}}""")
    // The queue may fill after postMessage returns, so the check retries, calling
    // AppHost.settle(50) between tries.
    for (i in 0 until 200) if (expected.all { queued().contains(it) }) break else AppHost.settle(50)
    // Comparing the found fragments with all of them names the missing ones in a failure.
    assertEquals(expected, expected.filter { queued().contains(it) })
  }
}
