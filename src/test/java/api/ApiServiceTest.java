/*
 * Runs each ApiService call through execute() against a ShopApiServer started on port 8089 before
 * every test and stopped after, reading the status from each JSON reply body. Requests are signed
 * as the app does, hashing the text with the configured secret appended; the tests cover writes
 * seen by later reads, refusal of a wrong signature, and splash and version data from the stub
 * file.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShopApiServer;
import util.ViewModelHub;

/** Each call the screens make, through ApiService, against the stub server the base URL names. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * The ':' and '/' make the URL-encoded copy in bodies differ from the raw token that
     * signatures and the other calls use.
     */
    private static final String TOKEN = "tok:en/1";
    private ShopApiServer server;
    private ApiService api;

    @Before
    public void startServer() {
        // The stub gets ApiConfig's secret so signatures made here match; the data path is
        // relative to the test run's working directory.
        server = new ShopApiServer(8089, Paths.get("../stubs/data/shop.json"), ApiConfig.INSTANCE.getSecret());
        server.start();
        api = ApiConfig.INSTANCE.getApiService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String sign(String text) {
        return ViewModelHub.getInstance().signText(text + ApiConfig.INSTANCE.getSecret());
    }

    private String body(String... pairs) throws Exception {
        // Every body carries the encoded token and a signature of the raw one; pairs are key then
        // value, so an odd count fails on pairs[i + 1].
        JSONObject json = new JSONObject().put("fcmTokenCont", URLEncoder.encode(TOKEN, "UTF-8")).put("signature", sign(TOKEN));
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json.toString();
    }

    private static int status(JsonObject reply) {
        return reply.get("status").getAsInt();
    }

    @Test
    public void changesSentAreWhatLaterReadsReturn() throws Exception {
        assertEquals(200, status(api.sendFcmToken(TOKEN, sign(TOKEN)).execute().body()));
        assertEquals(200, status(api.updatePushPermission(body("pushRecvYn", "Y", "nightPushRecvYn", "Y")).execute().body()));
        assertEquals(200, status(api.updateMarketingPush(body("mbrPushRecvYn", "Y")).execute().body()));
        JsonObject push = api.getPushSetting(TOKEN, sign(TOKEN)).execute().body().getAsJsonObject("data");
        assertEquals("Y", push.get("PUSH_RECV_YN").getAsString());
        assertEquals("Y", push.get("MBR_PUSH_RECV_YN").getAsString());

        // bioLogin answers 404 while the choice is off, 200 once updateBioSetting sets it to Y,
        // and 404 again after updateBioUse sets N.
        assertEquals(404, status(api.bioLogin(body()).execute().body()));
        assertEquals(200, status(api.updateBioSetting(body("bioUseYn", "Y")).execute().body()));
        assertEquals(200, status(api.sendAppVersion(body("appVerCont", "9.9.9", "appOsCode", "AOS")).execute().body()));
        JsonObject device = api.deviceInfo(TOKEN, sign(TOKEN)).execute().body().getAsJsonObject("data");
        // deviceInfo reflects both earlier writes, the biometric choice and the version sent.
        assertEquals("Y", device.get("BIO_USE_YN").getAsString());
        assertEquals("9.9.9", device.get("APP_VER_CONT").getAsString());
        assertEquals(200, status(api.bioLogin(body()).execute().body()));
        assertEquals(200, status(api.updateBioUse(body("bioUseYn", "N")).execute().body()));
        assertEquals(404, status(api.bioLogin(body()).execute().body()));
        assertEquals(200, status(api.sendDeviceInfo(body("appVerCont", "1.0.0", "dvceTokenCont", "d")).execute().body()));
    }

    @Test
    public void aWrongSignatureIsRefusedAndChangesNothing() throws Exception {
        // The same body with only the signature swapped for one over other text.
        String forged = new JSONObject(body("pushRecvYn", "Y", "nightPushRecvYn", "Y")).put("signature", sign("other")).toString();
        assertEquals(401, status(api.updatePushPermission(forged).execute().body()));
        assertEquals(401, status(api.getPushSetting(TOKEN, sign("other")).execute().body()));
        // Each test starts a new server, so N here is the starting value the refused write left
        // alone.
        assertEquals("N", api.getPushSetting(TOKEN, sign(TOKEN)).execute().body()
                .getAsJsonObject("data").get("PUSH_RECV_YN").getAsString());
    }

    @Test
    public void splashAndVersionComeFromTheDataFile() throws Exception {
        // Splash and version are signed over the time key alone, not the token.
        String timeKey = "1700000000000";
        JsonObject splash = api.fetchSplash(timeKey, sign(timeKey)).execute().body();
        assertEquals(200, status(splash));
        assertTrue(splash.getAsJsonArray("data").get(0).getAsJsonObject().get("imageUrl").getAsString().endsWith("/images/splash.png"));
        JsonObject version = api.fetchVersion(timeKey, ApiConfig.INSTANCE.getAppKey(), sign(timeKey)).execute().body();
        assertEquals("1.0.0", version.getAsJsonObject("data").get("versionName").getAsString());
        // A signature over a different text is refused even for this read.
        assertEquals(401, status(api.fetchSplash(timeKey, sign("1")).execute().body()));
    }
}
