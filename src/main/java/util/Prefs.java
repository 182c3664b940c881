/*
 * Stores and reads the biometric choice in the shared app settings; an unset value reads as "" and
 * so counts as off, like any text but "Y".
 */
package util;

import core.AppCore;

/** The stored biometric-login choice ("Y" or "N") under BIO_USE_YN. */
public final class Prefs {
    private Prefs() {
    }

    public static void saveBioUseYn(String yn) {
        AppCore.holder.getInstance().getPrefs().putString("BIO_USE_YN", yn);
    }

    public static boolean isBioEnabled() {
        return "Y".equals(AppCore.holder.getInstance().getPrefs().getString("BIO_USE_YN"));
    }
}
