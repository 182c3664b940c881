/*
 * Exposes an AppsFlyer event call to page JavaScript. The page passes an event name and a flat
 * JSON object, whose keys and values are copied into a map and logged together with the stored
 * context.
 */
package app.webbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import util.AppLog;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerBridge {
    private Context context;
    public AppsFlyerBridge(Context context) {
        this.context = context;
    }
    /**
     * Blank input gives an empty map, and unparsable JSON also gives an empty map because the
     * parse fails before any entry is added. Values stay as parsed, so nested objects or arrays go
     * in unchanged.
     */
    private Map<String, Object> toEventValues(String json) {
        Map<String, Object> eventValues = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return eventValues;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                eventValues.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
        }
        return eventValues;
    }
    @JavascriptInterface
    public void recordEvent(String eventName, String params) {
        AppLog.debug(eventName + "|params::" + params);
        // Events without a name are dropped after being logged.
        if (TextUtils.isEmpty(eventName)) return;
        AppsFlyerLib.getInstance().logEvent(this.context, eventName, toEventValues(params));
    }
}
