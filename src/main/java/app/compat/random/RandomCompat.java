/*
 * Picks the random-number source based on the Android SDK level. The level is read once by
 * reflection; when it is at least 34, or cannot be read, a ModernRandom is returned, and otherwise
 * the base PlatformCompat source is used.
 */
package app.compat.random;

import app.compat.base.PlatformCompat;
import app.compat.modern.ModernRandom;

import kotlin.random.c_2;

import org.jetbrains.annotations.NotNull;

public class RandomCompat extends PlatformCompat {
    /**
     * Lazy holder whose static initializer runs the reflective SDK_INT lookup once, on first
     * access to sdkInt.
     */
    private static final class SdkIntHolder {
        @NotNull
        public static final SdkIntHolder INSTANCE = new SdkIntHolder();

        // Build.VERSION.SDK_INT read by reflection; null when missing or not positive
        public static final Integer sdkInt;

        private SdkIntHolder() {
        }

        static {
            Integer boxedInt;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                boxedInt = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                boxedInt = null;
            }
            sdkInt = boxedInt != null && boxedInt > 0 ? boxedInt : null;
        }
    }
    private final boolean isSdkAtLeast(int level) {
        Integer num = SdkIntHolder.sdkInt;
        // An unknown level counts as new enough; for example sdkInt 33 gives false for level 34,
        // while null gives true.
        return num == null || num >= level;
    }
    @Override
    @NotNull
    public c_2 createRandom() {
        return isSdkAtLeast(34) ? new ModernRandom() : super .createRandom();
    }
}
