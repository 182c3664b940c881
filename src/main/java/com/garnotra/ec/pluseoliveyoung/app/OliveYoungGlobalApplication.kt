/*
 * Sets up the process-wide services when the app starts and exposes the application object through
 * a static getter. It also holds a settings holder and a WebView slot, and offers helpers for
 * package checks and per-language strings.
 */
package com.garnotra.ec.pluseoliveyoung.app

import android.app.Application
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.webkit.WebView
import analytics.AnalyticsMultiplexer
import analytics.BrazeSdkSink
import com.appsflyer.AppsFlyerLib
import com.garnotra.ec.pluseoliveyoung.R
import com.google.firebase.FirebaseApp
import java.util.Locale

class OliveYoungGlobalApplication : Application() {
    private val settingsHolder = SettingsHolder()

    /** The main screen's WebView, for the settings screen's cache clear. */
    var webView: WebView? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, so code reached during the setup below can already call getInstance.
        instance = this
        FirebaseApp.initializeApp(this)
        // Initialized with no conversion listener, then started.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), null, this)
        AppsFlyerLib.getInstance().start(this)
        AnalyticsMultiplexer.getOrCreate().setServices(listOf(BrazeSdkSink(this)))
    }

    fun getSettingsHolder(): SettingsHolder = settingsHolder

    fun isPackageInstalled(packageName: String): Boolean = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The string in the given language (en, ja or zh; the default strings for anything else). */
    fun getLocalizedString(resId: Int, lang: String?): String {
        val config = Configuration(resources.configuration)
        // The configuration is copied, so the app's own resources keep their locale; a null lang
        // becomes the empty root locale.
        config.setLocale(Locale(lang ?: ""))
        return createConfigurationContext(config).getString(resId)
    }

    companion object {
        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: OliveYoungGlobalApplication

        @JvmStatic
        fun getInstance(): OliveYoungGlobalApplication = instance
    }
}
