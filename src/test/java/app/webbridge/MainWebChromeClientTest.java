/*
 * Checks the main screen's WebChromeClient: JavaScript alert and confirm dialogs, popup windows
 * and the file chooser. js() builds a JsResult whose callback adds each result to answers, so the
 * list records in order how the dialogs were closed. The file chooser test adds its ValueCallback
 * results to the same list. Two shadows fill in what Robolectric's WebView lacks: one records each
 * remote-debugging switch, and the other supplies FileChooserParams.parseResult. params() builds
 * chooser parameters that differ only in whether capture is asked for.
 */
package app.webbridge;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.webkit.*;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import host.*;

@RunWith(RobolectricTestRunner.class)
public class MainWebChromeClientTest {
    private final AppHost host = new AppHost();
    private final List<Object> answers = new ArrayList<>();

    @After
    public void stop() {
        host.stop();
    }

    private static WebChromeClient.FileChooserParams params(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private JsResult js() {
        // In this test only confirmed results reach answers: the alert's OK and the second confirm
        // give List.of(true, true). The cancelled confirm is checked through its shadow instead.
        return new JsResult(r -> answers.add(r.getResult()));
    }

    /** Records the app's remote-debugging switch, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class Debugging extends ShadowWebView {
        /**
         * asked is static and kept across tests, so the test clears it before opening the
         * activity.
         */
        static final List<Boolean> asked = new ArrayList<>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            asked.add(enabled);
        }
    }

    @Test
    @Config(shadows = Debugging.class)
    public void alertConfirmAndPopupWindows() {
        Debugging.asked.clear();
        // With the saved locale ja, the buttons carry their Japanese labels, and those are the
        // labels click() looks for.
        pref("LOCALE", "ja");
        MainAct main = main(null, null).get();
        WebView webView = webView(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onJsAlert(webView, "", "Sold out", js()));
        assertTrue(dialogText().contains("Sold out"));
        click(text(R.string.btn_ok, "ja"));
        JsResult no = js();
        chrome.onJsConfirm(webView, "", "Delete?", no);
        click(text(R.string.btn_cancel, "ja"));
        assertTrue(shadowOf(no).wasCancelled());
        chrome.onJsConfirm(webView, "", "Delete?", js());
        click(text(R.string.btn_confirm, "ja"));
        assertEquals(List.of(true, true), answers);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow must return true and put a new WebView into the transport carried by the
        // message.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        // The popup gets the same bridge object under OyGlobal and an AppWebViewClient, so links
        // inside it are routed the same way as on the main page.
        assertSame(bridge(main), shadowOf(popup).getJavascriptInterface("OyGlobal"));
        assertTrue(shadowOf(popup).getWebViewClient() instanceof AppWebViewClient);
        // A build that is not debuggable keeps both WebViews closed to remote debugging; the main one refuses mixed content.
        assertEquals(List.of(false, false), Debugging.asked);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    /** The WebView provider's parseResult, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class WebViewStatics {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Supplies the rule the test relies on: an OK result with data gives a one-element
            // array, while a cancel, no intent or no data gives null.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }

    @Test
    @Config(shadows = WebViewStatics.class)
    public void fileChooserHandsThePickedOrCameraUri() {
        MainAct main = main(null, null).get();
        WebView webView = webView(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Clears the activity started at launch, so the next lookups see only the chooser or the
        // camera.
        shadowOf(main).getNextStartedActivity();
        // Without granted permissions, the chooser answers null at once and asks for the camera
        // permission instead.
        chrome.onShowFileChooser(webView, answers::add, params(false));
        assertNull(answers.get(0));
        assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        chrome.onShowFileChooser(webView, answers::add, params(false));
        // With permissions granted, a chooser is started for a result, and the URI in the returned
        // data comes back as a one-element array.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, (Uri[]) answers.get(1));
        // When capture is asked for, the camera starts directly with an output URI. A successful
        // result with no data still hands back that URI.
        chrome.onShowFileChooser(webView, answers::add, params(true));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, (Uri[]) answers.get(2));
        chrome.onShowFileChooser(webView, answers::add, params(true));
        // A cancelled camera result answers null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(3));
    }
}
