/*
 * Receives JSON messages from page script and forwards them to the shared AnalyticsMultiplexer.
 * postMessage parses a message into a map, reads a string "type" and a map "data", and dispatches
 * to one handler per type. Each handler pulls its own fields from data and returns quietly when a
 * required one is missing or mistyped. JSON errors go to DebugLog instead of propagating to the
 * page.
 */
package analytics

import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject
import util.DebugLog
import util.toMap

class JsBridge(private val analytics: AnalyticsMultiplexer = AnalyticsMultiplexer.getOrCreate()) {

  /**
   * Unknown types match no branch and are ignored.
   */
  @JavascriptInterface
  fun postMessage(message: String) {
    try {
      val json = JSONObject(message)
      val map = json.toMap()
      val type = map["type"] as? String ?: return
      // For example {"type":"trackEvent","data":{"eventName":"open"}} reaches handleTrackEvent,
      // while a missing or non-object data drops the whole message.
      val data = map["data"] as? Map<String, Any?> ?: return

      when (type) {
        "updateCustomUserAttribute" -> {
          handleUpdateCustomUserAttribute(data)
        }
        "updateCustomUserAttributeValue" -> {
          handleUpdateCustomUserAttributeValue(data)
        }
        "addToCustomUserAttributeArray" -> {
          handleAddToCustomUserAttributeArray(data)
        }
        "trackEvent" -> {
          handleTrackEvent(data)
        }
        "purchaseEvent" -> {
          handlePurchaseEvent(data)
        }
        "identify" -> {
          handleIdentify(data)
        }
      }
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handleUpdateCustomUserAttribute(map: Map<String, Any?>) {
    try {
      // The entire data map is forwarded as attributes, with no key filtering.
      analytics.setUserAttributes(map)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handleUpdateCustomUserAttributeValue(map: Map<String, Any?>) {
    try {
      val key = map["key"] as? String ?: return
      val value = map["value"] ?: return
      analytics.setCustomAttribute(key, value)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handleAddToCustomUserAttributeArray(map: Map<String, Any?>) {
    try {
      val key = map["key"] as? String ?: return
      val value = map["value"] ?: return
      analytics.setCustomAttributeArray(key, value)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handleTrackEvent(map: Map<String, Any?>) {
    try {
      val eventName: String = map["eventName"] as? String ?: return
      val properties = map["properties"] as? Map<String, Any?>

      analytics.logEventWithProperties(eventName, properties)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handlePurchaseEvent(map: Map<String, Any?>) {
    try {
      val productId = map["productId"] as? String ?: return
      // Any Number is accepted, so a price of 5 becomes 5.0, while a string price drops the
      // purchase.
      val price = (map["price"] as? Number)?.toDouble() ?: return
      val currency = map["currency"] as? String ?: return
      // Only an Int survives this cast, so a quantity of 2.0 becomes null rather than stopping the
      // purchase.
      val quantity = map["quantity"] as? Int
      val properties = map["properties"] as? Map<String, Any?>

      analytics.logPurchase(productId, price, currency, quantity, properties)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  private fun handleIdentify(map: Map<String, Any?>) {
    try {
      val userId = map["userId"] as? String ?: return
      val traits = map["traits"] as? Map<String, Any?>

      analytics.logCustomEvent(userId, traits)
    } catch (e: JSONException) {
      DebugLog.log(e)
    }
  }

  companion object
}
