/*
 * Adds the biometric choice to a status reply; setBioUseYn keeps the raw text, its boolean and the
 * dialog flag in step.
 */
package model;

import org.json.JSONObject;

/** The device's server record as the settings screen shows it: chiefly the biometric-login choice. */
public class UserData extends StatusResponse {
    public String bioUseYn = "N";
    public boolean isBioUse;
    /** Set when the choice was switched on, so the screen confirms it with a dialog. */
    public boolean showBioDialog;
    public boolean hidden;
    public boolean revertSwitch;
    public boolean fromWebMessage;

    public UserData() {
    }

    public UserData(boolean isBioUse) {
        setBioUseYn(isBioUse ? "Y" : "N");
    }

    public UserData(JSONObject json) {
        super(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // A "data" object without BIO_USE_YN counts as "N".
            setBioUseYn(data.optString("BIO_USE_YN", "N"));
        }
    }

    public void setBioUseYn(String bioUseYn) {
        this.bioUseYn = bioUseYn;
        // Only exactly "Y" turns it on; "y", null or any other text is off.
        isBioUse = "Y".equals(bioUseYn);
        showBioDialog = isBioUse;
    }
}
