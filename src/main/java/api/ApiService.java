/*
 * Declares the shop's endpoints for Retrofit; ApiConfig builds the implementation, whose Calls
 * deliver replies as JsonObject. Paths have no leading slash, so they resolve beneath the base
 * URL's path rather than at the host root.
 */
package api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The shop's API; JSON bodies go as the strings that the callers build. */
public interface ApiService {
    /**
     * Form-encoded, so the token and signature travel as URL-encoded fields in the request body.
     */
    @FormUrlEncoded
    @POST("api/push/token")
    Call<JsonObject> sendFcmToken(@Field("fcmTokenCont") String fcmToken, @Field("signature") String signature);

    /**
     * Retrofit omits a query parameter whose value is null.
     */
    @GET("api/push/setting")
    Call<JsonObject> getPushSetting(@Query("fcmTokenCont") String fcmToken, @Query("signature") String signature);

    @GET("api/device")
    Call<JsonObject> deviceInfo(@Query("fcmTokenCont") String fcmToken, @Query("signature") String signature);

    /**
     * Shares its path with deviceInfo; only the HTTP method tells them apart.
     */
    @POST("api/device")
    Call<JsonObject> sendDeviceInfo(@Body String body);

    @POST("api/app/version")
    Call<JsonObject> sendAppVersion(@Body String body);

    @POST("api/push/permission")
    Call<JsonObject> updatePushPermission(@Body String body);

    @POST("api/push/marketing")
    Call<JsonObject> updateMarketingPush(@Body String body);

    @POST("api/bio/setting")
    Call<JsonObject> updateBioSetting(@Body String body);

    @POST("api/bio/use")
    Call<JsonObject> updateBioUse(@Body String body);

    @POST("api/bio/login")
    Call<JsonObject> bioLogin(@Body String body);

    /**
     * The caller computes both timeKey and hashKey; they are passed through unchanged.
     */
    @GET("api/splash")
    Call<JsonObject> fetchSplash(@Query("timeKey") String timeKey, @Query("hashKey") String hashKey);

    @GET("api/version")
    Call<JsonObject> fetchVersion(@Query("timeKey") String timeKey, @Query("appKey") String appKey, @Query("hashKey") String hashKey);
}
