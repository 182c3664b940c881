/*
 * Exercises the settings screen end to end under Robolectric. It covers opening the screen from
 * MainAct's page bridge or straight from SettingsAct.start, the biometric switch against the stub
 * server, the push-permission row, cache clearing, the developer URL and preview options, the
 * version-tap counter, and the loading banner. Each test builds a fresh AppHost whose stub server
 * runs on port 8089. One test stops that server and puts its own HttpServer on the same port to
 * choose the replies. The helpers open screens, let the looper and server replies run with settle
 * and until, and tap views as a user would.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.garnotra.ec.pluseoliveyoung.app.main.MainWebController;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import analytics.AnalyticsMultiplexer;
import analytics.BrazeEventSink;
import analytics.BrazeSdkSink;
import api.ApiConfig;
import core.AppCore;
import host.AppHost;
import q2.PrefsEditor;
import util.ViewModelHub;

@RunWith(RobolectricTestRunner.class)
public class SettingsActTest {
    private final AppHost host = new AppHost();
    /**
     * Kept so that tests can reach MainAct's web view after the settings screen has acted on it.
     */
    private ActivityController<MainAct> main;
    /**
     * Set only by the test that replaces the stub server; stop shuts it down as well.
     */
    private HttpServer fake;
    /**
     * Written by the test thread and read on the HttpServer's handler thread, hence volatile. The
     * format is status|body.
     */
    private volatile String reply;

    @After
    public void stop() {
        host.stop();
        if (fake != null) fake.stop(0);
    }

    private static PrefsEditor prefs() {
        return AppCore.holder.getInstance().getPrefs();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.main_webview);
    }

    /** The main screen (opened with the given link), then the page's config call, as the app opens the settings. */
    private SettingsAct openFromPage(String link) {
        // The link goes in as the url extra; settle lets start-up work and the server's replies
        // run.
        main = Robolectric.buildActivity(MainAct.class, new Intent().putExtra("url", link)).setup();
        AppHost.settle(100);
        // MainAct first starts the intro. Taking it off the started-activity queue lets launchNext
        // find the settings screen instead.
        shadowOf(main.get()).getNextStartedActivity(); // the intro
        ((MainWebController) shadowOf(web(main.get())).getJavascriptInterface("OyGlobal")).callback("{\"type\":\"config\"}");
        SettingsAct settings = (SettingsAct) AppHost.launchNext(main.get()).get();
        AppHost.settle(300);
        return settings;
    }

    /** The settings screen from the Intent that start() makes. */
    private static ActivityController<?> launch() {
        // A plain Activity is the caller, so the settings screen runs with no MainAct behind it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsAct.start(from, "");
        ActivityController<?> settings = AppHost.launchNext(from);
        AppHost.settle(300);
        return settings;
    }

    private static SettingsAct open() {
        return (SettingsAct) launch().get();
    }

    /** Lets the stub's replies arrive until the condition holds. */
    private static void until(BooleanSupplier done) {
        // Up to 200 rounds of 50 ms, about ten seconds, then a failing assertion if the condition
        // still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) AppHost.settle(50);
        assertTrue(done.getAsBoolean());
    }

    /** Presses and clicks, as a user's tap does. */
    private static void tap(View view) {
        // Setting pressed first makes isPressed() true during the click, as it is under a finger.
        view.setPressed(true);
        view.performClick();
    }

    @Test
    public void opensFromThePageWithTitleCloseAndRows() {
        prefs().putString("LOCALE", "ja");
        // DEV_MODE and VIEW_URL are TRUE, so the developer rows must show and the view-url switch
        // must start checked.
        prefs().putString("DEV_MODE", "TRUE");
        prefs().putString("VIEW_URL", "TRUE");
        SettingsAct s = openFromPage("");
        // With LOCALE ja, the title must be the Japanese one.
        assertEquals("設定", ((TextView) s.findViewById(R.id.title_view)).getText().toString());
        assertTrue(AppHost.describe(s).contains("\"" + ViewModelHub.getInstance().getAppVersion(s) + "\""));
        assertTrue(AppHost.describe(s).contains("\"Close\""));
        assertEquals(View.VISIBLE, s.findViewById(R.id.row_ten).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.row_eleven).getVisibility());
        assertTrue(((Switch) s.findViewById(R.id.devmode_switch)).isChecked());
        s.findViewById(R.id.first_button).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void biometricSwitchFollowsTheServerTheUserAndTheWeb() {
        prefs().putString("FCM_TOKEN", "tok");
        SettingsAct s = open();
        Switch bio = s.findViewById(R.id.setting_switch_bio);
        assertFalse(bio.isChecked());
        // While biometrics is off, the dummy view over the switch takes the click and opens the
        // biometric prompt instead of toggling the switch.
        s.findViewById(R.id.setting_switch_bio_dummy).performClick();
        AppHost.settle(100);
        assertNotNull(s.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // After sendWhat(1, null), the test expects BIO_USE_YN Y, a checked switch and the
        // bio_login_on_msg dialog.
        s.sendWhat(1, null);
        until(() -> "Y".equals(prefs().getString("BIO_USE_YN")));
        assertTrue(bio.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.bio_login_on_msg), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // The stored choice is reset to N, yet the next screen's switch ends up checked with the
        // dummy hidden, so its state follows the server's record from the step above rather than
        // the pref.
        prefs().putString("BIO_USE_YN", "N");
        Switch bio2 = open().findViewById(R.id.setting_switch_bio);
        until(bio2::isChecked);
        assertEquals(View.GONE, ((View) bio2.getParent()).findViewById(R.id.setting_switch_bio_dummy).getVisibility());
        // Turning the switch off asks no prompt and opens no new dialog: the latest alert is still
        // the one already dismissed.
        tap(bio2);
        until(() -> "N".equals(prefs().getString("BIO_USE_YN")));
        assertFalse(bio2.isChecked());
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void biometricRowsNeedTheSensorAndErrorsFallBackToTheStoredChoice() throws Exception {
        prefs().putString("FCM_TOKEN", "tok");
        prefs().putString("BIO_USE_YN", "Y");
        // The shared stub server is stopped so that port 8089 is free for this test's own server.
        host.stop();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        fake.createContext("/", ex -> {
            // A split limit of 2 keeps any later bar inside the body.
            String[] r = reply.split("\\|", 2);
            byte[] b = r[1].getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(Integer.parseInt(r[0]), b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        // Both a 500 status and a body whose number 1e999 lies beyond double range count as
        // errors. Each time, the switch falls back to the stored Y.
        for (String error : new String[] {"500|{\"status\":500}", "200|{\"status\":200,\"n\":1e999}"}) {
            reply = error;
            Switch bio = open().findViewById(R.id.setting_switch_bio);
            until(bio::isChecked);
        }
        // HTTP 200 with status 500 in the body is a refusal rather than an error: the switch stays
        // unchecked and stops being clickable.
        reply = "200|{\"status\":500}";
        Switch bio = open().findViewById(R.id.setting_switch_bio);
        until(() -> !bio.isClickable());
        assertFalse(bio.isChecked());

        ((ShadowBiometricManager) Shadow.extract(AppHost.app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        SettingsAct s = open();
        for (int id : new int[] {R.id.label_five, R.id.row_twelve, R.id.row_thirteen}) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushRowOpensSystemSettingsAndAChangeIsSentOnResume() throws Exception {
        prefs().putString("FCM_TOKEN", "tok");
        prefs().putString("LAST_PUSH_PERMISSION", "TRUE");
        // The multiplexer's private services list is copied with the real Braze sink kept at index
        // 0. A recording proxy is appended, and the new list is installed with setServices.
        Field services = AnalyticsMultiplexer.class.getDeclaredField("services");
        services.setAccessible(true);
        List<BrazeEventSink> sinks = new ArrayList<>((List<BrazeEventSink>) services.get(AnalyticsMultiplexer.Companion.getOrCreate()));
        assertTrue(sinks.get(0) instanceof BrazeSdkSink);
        List<String> events = new ArrayList<>();
        sinks.add((BrazeEventSink) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BrazeEventSink.class}, (p, m, a) -> {
                    // Only logEventWithProperties is recorded, as the event name and properties;
                    // every other call is ignored and returns null.
                    if (m.getName().equals("logEventWithProperties")) events.add(a[0] + " " + a[1]);
                    return null;
                }));
        AnalyticsMultiplexer.Companion.getOrCreate().setServices(sinks);

        ActivityController<?> c = launch();
        SettingsAct s = (SettingsAct) c.get();
        // Clicking the push row opens the system's notification settings for this package.
        s.findViewById(R.id.push_edit_text).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(s.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Notifications are turned off while the screen is away. On the next resume the change
        // from LAST_PUSH_PERMISSION TRUE is noticed, FALSE is stored, and cm_push_recv is logged.
        shadowOf(s.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        c.pause().resume();
        until(() -> "FALSE".equals(prefs().getString("LAST_PUSH_PERMISSION")));
        // A second resume with nothing changed logs nothing more, so the list holds exactly one
        // event.
        c.pause().resume();
        AppHost.settle(300);
        assertEquals(List.of("cm_push_recv {value=false}"), events);
    }

    @Test
    public void cacheClearAsksThenClearsTheMainWebViewAndCacheFiles() throws Exception {
        SettingsAct s = openFromPage("");
        File dir = new File(s.getCacheDir(), "d");
        // A subfolder with a file plus a loose file in the cache dir, to see what survives the
        // clearing.
        assertTrue(dir.mkdirs() && new File(dir, "f").createNewFile() && new File(s.getCacheDir(), "g").createNewFile());
        s.findViewById(R.id.setting_clear).performClick();
        // Nothing is cleared until the dialog's confirm button is pressed.
        assertFalse(shadowOf(web(main.get())).wasClearCacheCalled());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(shadowOf(web(main.get())).wasClearCacheCalled());
        // Subfolders are emptied but kept; loose files are deleted.
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        assertFalse(new File(s.getCacheDir(), "g").exists());
    }

    @Test
    public void developerViewUrlAndPreviewReachTheMainScreen() {
        prefs().putString("DEV_MODE", "TRUE");
        // The page already carries a previewDate, which the chosen preview must replace while b=1
        // is kept.
        String page = ApiConfig.INSTANCE.getBaseUrl() + "main?b=1&previewDate=20200101";
        SettingsAct s = openFromPage(page);
        Switch viewUrl = s.findViewById(R.id.devmode_switch);
        assertFalse(viewUrl.isChecked());
        tap(viewUrl);
        assertEquals("TRUE", prefs().getString("VIEW_URL"));

        s.findViewById(R.id.devmode_layout3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Eight preview choices are offered. Item 2 is picked, and ViewModelHub.getPreviewDate(2)
        // gives its date.
        assertEquals(8, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        // Choosing a date closes the settings screen, and MainAct then reloads the page
        // asynchronously with the new previewDate.
        assertTrue(s.isFinishing());
        WebView webView = web(main.get());
        String preview = ApiConfig.INSTANCE.getBaseUrl() + "main?b=1&previewDate=" + ViewModelHub.getInstance().getPreviewDate(2);
        until(() -> preview.equals(shadowOf(webView).getLastLoadedUrl()));

        // After a resume the loading layout is visible, and the move button loads whatever address
        // was typed into url_input.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.loading_layout).getVisibility());
        ((EditText) main.get().findViewById(R.id.url_input)).setText("http://127.0.0.1:8089/typed");
        main.get().findViewById(R.id.main_url_move).performClick();
        assertEquals("http://127.0.0.1:8089/typed", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void exitHidesDeveloperRowsAndVersionTapsCount() throws Exception {
        prefs().putString("DEV_MODE", "TRUE");
        SettingsAct s = open();
        // Exit stores DEV_MODE FALSE and makes the developer rows INVISIBLE rather than GONE.
        s.findViewById(R.id.devmode_exit).performClick();
        assertEquals(View.INVISIBLE, s.findViewById(R.id.row_ten).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.row_eleven).getVisibility());
        assertEquals("FALSE", prefs().getString("DEV_MODE"));

        // clickCount is read by reflection from the view model held in SettingsAct's presenter
        // field.
        Field presenter = SettingsAct.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field count = SettingViewModel.class.getDeclaredField("clickCount");
        count.setAccessible(true);
        Object vm = presenter.get(s);
        View version = s.findViewById(R.id.setting_layout_5);
        // Nine quick taps count from 1 to 9, and the tenth resets the count to 0.
        for (int i = 1; i <= 9; i++) {
            version.performClick();
            assertEquals(i, count.get(vm));
        }
        version.performClick();
        assertEquals(0, count.get(vm));
        // One tap, then a pause longer than two seconds. The next tap starts the count over at 1
        // rather than reaching 2.
        version.performClick();
        AppHost.settle(2100); // the app counts on the wall clock
        version.performClick();
        assertEquals(1, count.get(vm));
    }

    @Test
    public void loadingBannerShowsWhileARequestRuns() {
        prefs().putString("FCM_TOKEN", "tok");
        SettingsAct s = open();
        View banner = s.findViewById(R.id.pb);
        assertEquals(View.GONE, banner.getVisibility());
        // Tapping the switch starts a server request. The banner shows with an animated spinner
        // until the reply arrives.
        tap(s.findViewById(R.id.setting_switch_bio));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(s.findViewById(R.id.ivLoading).getAnimation());
        until(() -> banner.getVisibility() == View.GONE);
        // The banner can also be shown directly with a caller's text.
        s.showBanner(true, "Loading");
        assertEquals("Loading", ((TextView) s.findViewById(R.id.tvLoading)).getText().toString());
    }
}
