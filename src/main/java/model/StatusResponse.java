/*
 * Parsed leniently, a missing status reads as 0 and a missing message as an empty string.
 */
package model;

import org.json.JSONObject;

/** A reply's "status" and "message". */
public class StatusResponse extends ItemState {
    public int status;
    public String message;

    public StatusResponse() {
    }

    public StatusResponse(JSONObject json) {
        status = json.optInt("status");
        message = json.optString("message");
    }
}
