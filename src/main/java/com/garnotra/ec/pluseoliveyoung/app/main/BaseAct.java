/*
 * Base activity that tracks a sliding drawer's state, runs a biometric prompt tied to a newly
 * generated Android Keystore signing key, and sends integer "what" codes or messages through a
 * Handler back into handleWebMessage. Back presses close the drawer first and only leave the
 * screen once the drawer is fully closed. A successful biometric check posts a code through
 * sendWhat, either -200 for login or a code chosen by the concrete subclass. Subclasses override
 * closeDrawer and handleWebMessage, because both do nothing useful here.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.setting.SettingsAct;
import app.ui.base.BaseFragmentActivity;
import core.AppCore;
import util.AppLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;
import java.util.concurrent.Executor;

public class BaseAct extends BaseFragmentActivity {

    /**
     * <h1>DrawerLayout 의 State</h1>
     * <p>1. CLOSE : 닫혀 있는 상태
     * <p>2. OPEN 열려 있는 상태
     * <p>3. MOVING : 열리거나 닫히는 중간 상태
     */
    public enum DrawerState {
        CLOSE,
        OPEN,
        MOVING,
    }

    public float touchStartX = 0f;
    public float touchStartY = 0f;
    public float touchDeltaX = 0f;
    public Point touchStartPoint = null;
    public float slideOffset = 0f;
    /**
     * Initializers run in order, so state also starts as CLOSE; onBackPressed depends on state.
     */
    public DrawerState previousState = DrawerState.CLOSE;
    public DrawerState state = previousState;
    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable. The WebView is stored on the handler rather than on the message.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<BaseAct> activityRef;
        /**
         * This is read when the message is handled, not when it is sent, so a later setWebView on
         * the same instance changes which view a pending message receives.
         */
        private WebView webView;

        public MessageHandler(BaseAct activity) {
            activityRef = new WeakReference<>(activity);
        }

		public void setWebView(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final BaseAct activity = activityRef.get();
            // If the activity has already been collected, the message is dropped without any
            // notice.
            if (activity != null) {
                activity.handleWebMessage(msg, webView);
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so the no-argument Handler constructor binds it
	 * to that thread's Looper. It is shared by every send that has no WebView.
	 */
	private final MessageHandler messageHandler = new MessageHandler(this);

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // Both OPEN and MOVING count as not closed, so a press during a slide also calls
        // closeDrawer.
        if (state == DrawerState.CLOSE) {
            super.onBackPressed();
        } else {
            closeDrawer();
        }
    }

    public void closeDrawer() {
    }

    /**
     * Generated once per activity instance and used as the keystore alias. Each authenticate call
     * therefore regenerates a key under the same alias, which replaces the earlier entry.
     */
    String challengeId = UUID.randomUUID().toString();
    String authPayload;
    public void authenticate(boolean forLogin) {

        // Returns silently, with no prompt or callback, when no strong biometric is available.
        if (!canAuthenticate()) {
            return;
        }
        // The main executor makes the callbacks below run on the UI thread.
        final Executor executor = ContextCompat.getMainExecutor(this);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // The two instanceof checks are independent, and any other subclass gets no
                // message on a non-login success.
                if (forLogin) {
                    sendWhat(-200, null);
                } else {
                    if (BaseAct.this instanceof MainAct) {
                        MainAct mainAct = (MainAct) BaseAct.this;
                        mainAct.sendWhat(mainAct.BIO_LOGIN_MESSAGE, null);
                    }
                    if (BaseAct.this instanceof SettingsAct) {
                        SettingsAct settingsAct = (SettingsAct) BaseAct.this;
                        settingsAct.sendWhat(1, null);
                    }
                }
            }
        });
        // The saved locale picks the language for all four prompt strings.
        String lang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String titleString = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.bio_login_title, lang);
        String subTitleString = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.bio_login_subtitle, lang);
        String descString = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.bio_login_desc, lang);
        String negativeString = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.no_thx, lang);

        // The negative button text is required here; the androidx builder rejects a prompt that
        // has neither negative text nor device-credential fallback.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(titleString)
                .setSubtitle(subTitleString)
                .setDescription(descString)
                .setNegativeButtonText(negativeString)
                .build();

        Signature signature = null;
        // The key pair must exist before createSignature loads it by the same alias. Any keystore
        // failure is rethrown unchecked and aborts the call before any prompt appears.
        try {
            KeyPair kp = createKeyPair(challengeId);
            PublicKey publicKey = kp.getPublic();
            // Without the NO_WRAP flag, Android's Base64 wraps lines at 76 characters and appends
            // a newline.
            String base64EncodedPk = Base64.encodeToString(publicKey.getEncoded(), Base64.URL_SAFE);

            // The payload has the form encodedKey:challengeId:12345 and is kept in a field that
            // this class does not read.
            authPayload = base64EncodedPk + ":" + challengeId + ":" + "12345";
            signature = createSignature(challengeId);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Wrapping the Signature binds it to this authentication; the key requires user
        // authentication for every use, so signing is only possible after success.
        biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
    }
    public boolean canAuthenticate() {
        final BiometricManager biometricManager = BiometricManager.from(this);
        // Only BIOMETRIC_STRONG qualifies, so weak biometrics or a device PIN alone make this
        // false.
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private KeyPair createKeyPair(@NonNull String keyName) throws NoSuchProviderException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        // Generates a P-256 EC key inside AndroidKeyStore, restricted to signing.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                // Require the user to authenticate with a biometric to authorize every use of the key
                .setUserAuthenticationRequired(true);

        // Enrolling a new biometric permanently invalidates the key.
        builder.setInvalidatedByBiometricEnrollment(true);
        kpg.initialize(builder.build());
        return kpg.generateKeyPair();
    }

    private KeyPair loadKeyPair(@NonNull String keyName) throws IOException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with a null parameter, before aliases can be queried.
        keyStore.load(null);
        if (keyStore.containsAlias(keyName)) {
            PublicKey publicKey = keyStore.getCertificate(keyName).getPublicKey();
            PrivateKey privateKey = (PrivateKey)keyStore.getKey(keyName, null);
            return new KeyPair(publicKey, privateKey);
        }
        // Returns null when the alias is absent, and createSignature then returns null too.
        return null;
    }

    private Signature createSignature(@NonNull String keyName) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {

        KeyPair loaded = loadKeyPair(keyName);

        if (loaded != null) {
            // SHA-256 is among the digests allowed in the key spec, so initSign accepts this key.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(loaded.getPrivate());
            return signature;
        }
        return null;
    }

    /**
     * <h1>Main Web View Message Handler</h1>
     */
    public void handleWebMessage(Message msg, WebView webView) {
        // Only logs nulls. For example, sendWhat(-200, null) arrives here with what = -200 and
        // webView null.
        if (msg == null) AppLog.warn("handleMessage msg null");
        if (webView == null) AppLog.warn("handleMessage wv null");
    }

    /**
     * <h1>Web View Message Handler</h1>
     *
     * @param what  메시지의 구분
     * @param wView 대상 WEB VIEW
     */
  public void sendWhat(int what, WebView wView) {
        // A non-null view gets a fresh handler carrying that view; a null view reuses the shared
        // handler after clearing its stored view.
        if (wView != null) {
            MessageHandler messageHandler = new MessageHandler(this);
            messageHandler.setWebView(wView);
            messageHandler.sendEmptyMessage(what);
        } else {
            messageHandler.setWebView(null);
            messageHandler.sendEmptyMessage(what);
        }
    }

    public void sendMessage(Message msg, WebView wView) {
        // Follows the same routing as sendWhat. The Message passed in must not already be queued,
        // or Handler.sendMessage rejects it.
        if (wView != null) {
            MessageHandler messageHandler = new MessageHandler(this);
            messageHandler.setWebView(wView);
            messageHandler.sendMessage(msg);
        } else {
            messageHandler.setWebView(null);
						messageHandler.sendMessage(msg);
        }
    }
}
