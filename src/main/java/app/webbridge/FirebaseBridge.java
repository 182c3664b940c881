/*
 * Lets page JavaScript send Firebase Analytics events and user properties. Each event's parameters
 * arrive as a JSON string that toBundle turns into a Bundle, using the numeric types Analytics
 * expects for money fields and item lists. Any malformed input turns the whole parameter set into
 * an empty Bundle, so the event is still logged, only with no parameters.
 */
package app.webbridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBridge {
    private final FirebaseAnalytics analytics;
    public FirebaseBridge(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }
    /**
     * Top-level values other than strings, numbers and arrays, such as booleans, nested objects or
     * JSON null, are left out of the Bundle.
     */
    private Bundle toBundle(String json) {
        if (TextUtils.isEmpty(json)) {
            return new Bundle();
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Money fields become doubles whatever their JSON type, for example "12.5" gives
                // 12.5 and 12 gives 12.0, while a non-numeric value or JSON null throws
                // NumberFormatException.
                if (key.equals("value") || key.equals("tax") || key.equals("shipping") || key.equals("discount")) {
                    value = Double.parseDouble(String.valueOf(value));
                }
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    // Integers are widened and stored as long.
                    bundle.putLong(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof JSONArray) {
                    JSONArray items = (JSONArray) value;
                    ArrayList<Bundle> itemBundles = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        Bundle itemBundle = new Bundle();
                        // Every array element must be an object; any other element throws
                        // JSONException and empties the whole result.
                        JSONObject item = items.getJSONObject(i);
                        Iterator<String> itSub = item.keys();
                        while (itSub.hasNext()) {
                            String itemKey = itSub.next();
                            Object rawValue = item.get(itemKey);
                            // Item prices are forced to double like the top-level money fields.
                            if (itemKey.equals("price")) {
                                itemBundle.putDouble(itemKey, Double.parseDouble(String.valueOf(rawValue)));
                            } else if ((rawValue instanceof Long) || (rawValue instanceof Integer)) {
                                itemBundle.putLong(itemKey, ((Number) rawValue).longValue());
                            } else if (rawValue instanceof Double) {
                                itemBundle.putDouble(itemKey, (Double) rawValue);
                            } else {
                                // Any other item value is stored as its text, for example true
                                // becomes "true".
                                itemBundle.putString(itemKey, rawValue.toString());
                            }
                        }
                        itemBundles.add(itemBundle);
                    }
                    bundle.putParcelableArrayList(key, itemBundles);
                }
            }
            return bundle;
        } catch (JSONException | NumberFormatException e) {
            return new Bundle();
        }
    }
    @JavascriptInterface
    public void ecommerceLogEvent(String name, String params) {
        this.analytics.logEvent(name, toBundle(params));
    }
    @JavascriptInterface
    public void logEvent(String name, String params) {
        // Both branches log the same way, with screen_view going through the same conversion as
        // any other event.
        if (name.equals("screen_view")) {
            this.analytics.logEvent("screen_view", toBundle(params));
        } else {
            this.analytics.logEvent(name, toBundle(params));
        }
    }
    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        this.analytics.setUserProperty(name, value);
    }
}
