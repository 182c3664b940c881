/*
 * Converts an org.json tree to plain Kotlin values by recursion between toMap and unwrap;
 * JSONObject.NULL becomes null.
 */
package util

import org.json.JSONArray
import org.json.JSONObject

/** The object's values as a map: nested objects become maps, arrays lists. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { unwrap(get(it)) }

private fun unwrap(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}
