/*
 * Shows the main web page in a WebView inflated through data binding. newInstance stores the
 * controller and the start URL, and createView configures settings, JavaScript bridges, clients
 * and cookies, then loads the URL and hands the WebView to the application object.
 * shouldOverrideUrl sends intent: links and app-scheme links to other activities, and opens a
 * store page when no app handles them. loadUrl, setTitle and setLoading all go through binding, so
 * createView must have run before they are called.
 */
package webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.garnotra.ec.pluseoliveyoung.app.main.MainWebController;

import analytics.JsBridge;
import app.binding.MainBodyFragBinding;
import app.webbridge.AppWebViewClient;
import app.webbridge.AppsFlyerBridge;
import app.webbridge.FirebaseBridge;
import app.webbridge.MainWebChromeClient;

import api.ApiConfig;

import app.ui.base.BaseFragment;

import core.AppCore;

import util.AppLog;
import util.DebugLog;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class WebViewFragment extends BaseFragment {

	public MainBodyFragBinding binding;

	/**
	 * Set only through newInstance, and used in createView for the layout binding, as a JavaScript
	 * interface and by both clients, so it must be set before the view is created.
	 */
	private MainWebController controller;

	private String url;

	private void setParent(MainWebController controller) {
		this.controller = controller;
	}

	/**
	 * Cookies, including third-party cookies, are accepted. When the base URL's cookie string
	 * contains "FOSID" but not "remember-me", FOSID is reset to an empty value. If no cookie
	 * exists, getCookie returns null and contains throws; the catch swallows that.
	 */
	private void configureWebView() {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(binding.webView, true);
			binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

			String baseUrl = ApiConfig.INSTANCE.getBaseUrl();
			String cookieString = cookieManager.getCookie(baseUrl);
			if (cookieString.contains("FOSID") && !cookieString.contains("remember-me")) {
				cookieManager.setCookie(baseUrl, "FOSID=");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUrl(String url) {
		this.url = url;
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@Override
	@NotNull
	public View createView(@NotNull LayoutInflater inflater, ViewGroup container) {
		binding = DataBindingUtil.inflate(inflater, R.layout.main_body_frag, container, false);
		binding.setController(controller);
		binding.webView.getSettings().setJavaScriptEnabled(true);
		binding.webView.setOnScrollChangeListener(WebViewFragment::onScrollChanged);
		binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		binding.webView.getSettings().setDomStorageEnabled(true);
		// Remote debugging of page contents is turned on only when the application info has the
		// debuggable flag set.
		WebView.setWebContentsDebuggingEnabled((requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		binding.webView.getSettings().setDisplayZoomControls(false);
		// Each second argument is the global name that page scripts use to reach that bridge
		// object.
		binding.webView.addJavascriptInterface(controller, "OyGlobal");
		binding.webView.addJavascriptInterface(new FirebaseBridge(getActivity()), "AnalyticsWebInterface");
		binding.webView.addJavascriptInterface(new AppsFlyerBridge(getActivity()), "appsflyer");
		binding.webView.addJavascriptInterface(new JsBridge(), "oygAnalytics");

		binding.webView.getSettings().setBuiltInZoomControls(true);
		binding.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		binding.webView.setWebViewClient(new AppWebViewClient((MainAct) getActivity(), controller));
		binding.webView.setWebChromeClient(new MainWebChromeClient((MainAct) getActivity(), binding.webView, controller));
		binding.webView.getSettings().setLoadsImagesAutomatically(true);
		binding.webView.getSettings().setAllowContentAccess(false);
		binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		binding.webView.getSettings().setSupportMultipleWindows(true);
		binding.webView.getSettings().setUseWideViewPort(true);
		binding.webView.getSettings().setLoadWithOverviewMode(true);
		binding.webView.getSettings().setTextZoom(100);

		// A marker is appended and the first "; wv" is removed; for example, "...(Linux; Android
		// 10; wv) ..." becomes "...(Linux; Android 10) ... APP_DEVICE=APP_AOS;".
		String userAgent = binding.webView.getSettings().getUserAgentString();
		userAgent += " APP_DEVICE=APP_AOS;";
		binding.webView.getSettings().setUserAgentString(userAgent.replaceFirst("; wv", ""));
		DebugLog.d("userAgent : " + binding.webView.getSettings().getUserAgentString());

		// These settings are applied only on API level 26 and below.
		if (Build.VERSION.SDK_INT <= 26) {
			binding.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			binding.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			binding.webView.getSettings().setEnableSmoothTransition(true);
		}

		// A null URL and an empty URL both fall back to the base URL.
		if (this.url == null) {
			this.url = ApiConfig.INSTANCE.getBaseUrl();
		}
		if (this.url != null && this.url.isEmpty()) {
			this.url = ApiConfig.INSTANCE.getBaseUrl();
		}

		DebugLog.d("loadUrl : " + this.url);
		// Cookies are adjusted before loadUrl, so the first request already carries the adjusted
		// cookie.
		configureWebView();
		binding.webView.loadUrl(this.url);
		// The application object is given this WebView after the load has started.
		OliveYoungGlobalApplication.Companion.getInstance().setWebView(binding.webView);

		return binding.getRoot();
	}

	public static WebViewFragment newInstance(MainWebController controller, String url) {
		WebViewFragment f = new WebViewFragment();
		f.setParent(controller);
		f.setUrl(url);
		return f;
	}

	@Override
	public void onMessage(boolean isLoading, @NotNull String url) {
		super.onMessage(isLoading, url);
		try {
			// When the fragment is detached, requireNonNull throws; the catch prints the trace and
			// the loading state is not shown.
			Objects.requireNonNull((MainAct) getActivity()).showLoading(isLoading, url);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	// scroll changes are ignored
	private static void onScrollChanged(View view, int l, int t, int oldL, int oldT) {
	}


	/**
	 * Returns true whenever it has started an activity, whether the target app or a store page. It
	 * returns false only when an exception other than a handled ActivityNotFoundException escapes,
	 * for example from Intent.parseUri or from a null url.
	 */
	public boolean shouldOverrideUrl(final String url) {
		try {
			if (url.contains("kb-acp")) {
				try {
					Uri nUrl = Uri.parse(url);
					String srCode = nUrl.getQueryParameter("srCode");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("kb-acp://pay?srCode=" + srCode + "&" + "kb-acp://"));
					startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ee) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("market://details?id=com.kbcard.kbkookmincard"));
					startActivity(intent);
					return true;
				}
			}

			Uri uri = Uri.parse(url);
			// URI_INTENT_SCHEME parsing is what exposes the package and data string of intent:
			// URLs; other URLs are parsed too, but with no package.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			DebugLog.d("LOG.. get Scheme ==>" + intent.getScheme());
			DebugLog.d("LOG.. get Scheme ==>" + intent.getDataString());

			// For intent: URLs only the data string is opened with ACTION_VIEW; if nothing handles
			// it, the store is searched by the intent's package.
			if (url.startsWith("intent")) {
				try {
					Intent generatedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
					startActivity(generatedIntent);
					AppLog.i("==> ActivityFound <==");
					return true;
				} catch (ActivityNotFoundException e) {
					AppLog.e("!!! ActivityNotFoundException !!!");
					String pakageName = intent.getPackage();
					AppLog.i("packageName: " + pakageName);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pakageName));
					startActivity(marketIntent);
					return true;
				}
			}

			// Each of these schemes first tries to open the link directly and falls back to one
			// fixed store listing.
			if ("alipays".equals(uri.getScheme())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				} catch (ActivityNotFoundException ee) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eg.android.AlipayGphone")));
					return true;
				}
			} else if ("line".equals(uri.getScheme())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				} catch (ActivityNotFoundException ee) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
					return true;
				}
			} else if ("monimopay".equals(uri.getScheme()) || "monimopayauth".equals(uri.getScheme())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				} catch (ActivityNotFoundException ee) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.ib.android.smcard")));
					return true;
				}
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				} catch (ActivityNotFoundException e) {
					AppLog.e("!!! ActivityNotFoundException !!!");
					// URLs that are not intent: URLs carry no package, so this store search ends
					// in "pname:null".
					String pakageName = intent.getPackage();
					AppLog.i("packageName: " + pakageName);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pakageName));
					startActivity(marketIntent);
					return true;
				}
			}
		} catch (Exception e) {
			DebugLog.d("LOG.. Exception ==> " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public void loadUrl(String url) {
		binding.webView.loadUrl(url);
	}

	public void setTitle(String title) {
		binding.titleText.setText(title);
	}

	public void setLoading(Boolean isLoading) {
		binding.loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The loading layout is shown only when the stored "VIEW_URL" value is exactly "TRUE"; any
		// other value hides it.
		String status = AppCore.holder.getInstance().getPrefs().getString("VIEW_URL");
		setLoading(status.equals("TRUE"));
	}
}
