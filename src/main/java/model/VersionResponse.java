/*
 * Parses the version reply leniently: a missing status reads as 0, and a missing "data" object
 * leaves forceUpdate and versionName empty rather than null.
 */
package model;

import org.json.JSONObject;

/** The version reply: its status, whether the update is forced ("Y") and the newest version. */
public class VersionResponse {
    public final int code;
    public final String forceUpdate;
    public final String versionName;

    public VersionResponse(JSONObject json) {
        code = json.optInt("status");
        JSONObject data = json.optJSONObject("data");
        forceUpdate = data == null ? "" : data.optString("forceUpdate");
        versionName = data == null ? "" : data.optString("versionName");
    }
}
