/*
 * Checks that getLocalizedString returns the string in the given language, and that both en and an
 * empty code give the English text.
 */
package com.garnotra.ec.pluseoliveyoung.app;

import static org.junit.Assert.assertEquals;

import com.garnotra.ec.pluseoliveyoung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringTest {
    @Test
    public void givesTheStringOfTheSavedLanguageAndEnglishOtherwise() {
        OliveYoungGlobalApplication app = OliveYoungGlobalApplication.getInstance();
        assertEquals("設定", app.getLocalizedString(R.string.setting, "ja"));
        assertEquals("设置", app.getLocalizedString(R.string.setting, "zh"));
        assertEquals("Settings", app.getLocalizedString(R.string.setting, "en"));
        assertEquals("Settings", app.getLocalizedString(R.string.setting, ""));
    }
}
