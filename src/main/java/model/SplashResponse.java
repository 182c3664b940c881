/*
 * Parses the splash reply JSON leniently into a status code and a list of image items: a missing
 * status is 0 and a missing imageUrl an empty string.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The splash reply: its status and the images in "data". */
public class SplashResponse {
    public final int code;
    public final List<Item> items = new ArrayList<>();

    public SplashResponse(JSONObject json) {
        code = json.optInt("status");
        JSONArray data = json.optJSONArray("data");
        // A missing or non-array "data" leaves the list empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            items.add(new Item(data.optJSONObject(i)));
        }
    }

    public static class Item {
        public final String imageUrl;

        Item(JSONObject json) {
            imageUrl = json.optString("imageUrl");
        }
    }
}
