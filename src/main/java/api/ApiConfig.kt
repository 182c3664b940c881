/*
 * Reads the API's settings from string resources through the application object and builds the
 * Retrofit service on demand. It caches the service together with the base URL it was built for.
 * getInstance must already be set, so these calls only work after the application's onCreate.
 */
package api

import androidx.core.content.ContextCompat
import com.garnotra.ec.pluseoliveyoung.R
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The API's settings, read from string resources (by default the stub server on this machine). */
object ApiConfig {
    private var service: ApiService? = null
    private var serviceUrl: String? = null

    private fun text(resId: Int): String = OliveYoungGlobalApplication.getInstance().getString(resId)

    /** The site's home, ending in "/"; the API lives under it too. */
    fun getBaseUrl(): String = text(R.string.base_url)

    fun getSecret(): String = text(R.string.api_secret)

    fun getAppKey(): String = text(R.string.app_key)

    fun getOsCode(): String = text(R.string.os_code)

    /** Replies are handed to the callbacks on the main thread, as the screens expect. */
    @Synchronized
    fun getApiService(): ApiService {
        val url = getBaseUrl()
        // A differing base URL rebuilds the service; otherwise every caller shares one instance.
        if (service == null || serviceUrl != url) {
            // Scalars comes first, so String bodies are sent as plain text. JsonObject replies
            // fall through to Gson, since Retrofit tries converters in the order they were added.
            service = Retrofit.Builder()
                .baseUrl(url)
                .callbackExecutor(ContextCompat.getMainExecutor(OliveYoungGlobalApplication.getInstance()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            serviceUrl = url
        }
        return service!!
    }
}
