/*
 * One shared, stateless instance of helpers the screens call for hashing, package version, device
 * id, date strings, string resources and a spinner animation; methods without a Context parameter
 * use the running application, and isVersionNewer builds on getAppVersion.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Shared helpers of the screens: request signatures, app version, dates and strings. */
public final class ViewModelHub {
    private static final ViewModelHub INSTANCE = new ViewModelHub();

    private ViewModelHub() {
    }

    public static ViewModelHub getInstance() {
        return INSTANCE;
    }

    /** The request signature: SHA-256 of the text, as lowercase hex. */
    public String signText(String text) {
        try {
            // Hashing UTF-8 bytes makes the signature independent of the device's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two zero-padded hex digits, a negative one taken as unsigned,
                // so byte -1 gives "ff" and the 32-byte digest 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string rather than an exception.
            return "";
        }
    }

    public String getDeviceToken() {
        Context context = OliveYoungGlobalApplication.Companion.getInstance();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The date stamp put before consent messages, e.g. "[2026.12.16] ". */
    public String getPrefix() {
        return new SimpleDateFormat("[yyyy.MM.dd] ", Locale.US).format(new Date());
    }

    /** Whether the server's dotted version is above the installed one, number by number. */
    public boolean isVersionNewer(String serverVersion) {
        // Parts are compared left to right, a missing part counting as 0: server "1.10" against
        // installed "1.9.0" finds 1 equal, then 10 above 9, so true; "1.0" against "1.0.0" stays
        // equal, so false.
        String[] server = serverVersion.split("\\.");
        String[] local = getAppVersion(OliveYoungGlobalApplication.Companion.getInstance()).split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
            // An empty local part, as from an empty version string, counts as 0.
            int l = i < local.length && !local[i].isEmpty() ? Integer.parseInt(local[i].trim()) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    public String getString(int resId) {
        return OliveYoungGlobalApplication.Companion.getInstance().getString(resId);
    }

    public void startLoading(ImageView imageView) {
        // Pivots on the view's centre, half its width and height, one full turn per second,
        // repeating without end.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotate);
    }

    /** Today plus the given days, as yyyyMMdd. */
    public String getPreviewDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding past a month's or year's end carries into the next, and negative days count back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }
}
