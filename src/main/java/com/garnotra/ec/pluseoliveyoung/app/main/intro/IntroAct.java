/*
 * Shows the intro splash screen, checks the server for a new splash image and a newer app version,
 * then closes itself. initViews starts the flow: when online, fetchSplashImage runs and then calls
 * checkVersion on success, failure or a bad reply. checkVersion either shows an update dialog or
 * calls finishAfterMinimumDelay, which leads to proceedToNextScreen and finish(). A changed splash
 * URL is stored under the "SPLASH_IMG" preference and its image is written to a private file that
 * loadIntroImage shows on later launches. startTime, set in initViews, keeps the screen visible
 * for at least 1500 ms.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.intro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.BaseAct;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import api.ApiConfig;
import app.binding.IntroActBinding;
import core.AppCore;
import dialog.PromptDialog;
import dialog.ConfirmDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.gson.JsonObject;
import lifecycle.ViewLifecycleHelper;
import model.SplashResponse;
import model.VersionResponse;
import util.DebugLog;
import util.ViewModelHub;

public class IntroAct extends BaseAct {

    private ViewLifecycleHelper lifecycleHelper;
    private IntroActBinding binding;
    /**
     * Epoch millis taken in initViews before any request is sent, so the elapsed time measured by
     * finishAfterMinimumDelay includes both network round trips.
     */
    private long startTime = 0;
    // Picasso holds a Target only weakly, so the screen keeps it until the image is saved.
    private Target imageTarget;

    /**
     * The cached image is loaded from disk whether or not the device is online, but only when a
     * splash URL has been stored before. When offline, the retry dialog replaces the network flow
     * entirely.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        //bind layout with binding
        binding = DataBindingUtil.setContentView(this, R.layout.intro_act);
        lifecycleHelper = new ViewLifecycleHelper();
        startTime = System.currentTimeMillis();
        configureSystemBars();
        // Only cellular or Wi-Fi transports count as online here, so a device on another transport
        // gets the error dialog.
        if (isNetworkAvailable()) {
            fetchSplashImage();
        }else {
            showNetworkErrorDialog(); //네트워크 에러 다이얼로그 출력
        }

        //스플래시 이미지
        //이미지 설정 여부 체크후 이미지 설정
        if (!AppCore.holder.getInstance().getPrefs().getString("SPLASH_IMG").isEmpty()) {
            loadIntroImage();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the base activity tears down first; the helper exists only
        // once initViews has run.
        lifecycleHelper.release();
    }

    //save splash image
    private Target createImageTarget() {
        DebugLog.log("picassoImageTarget");
        ContextWrapper cw = new ContextWrapper(this);
        final File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        return new Target() {
            @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(() -> saveBitmap(dir, bitmap)).start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };
    }

    /**
     * Writes at quality 100 to the fixed name intro_image.jpeg, replacing any earlier file. The
     * stream is closed in finally even when compress throws, an IOException is only printed, and
     * the final log line runs whether or not the write succeeded.
     */
    private static void saveBitmap(File dir, Bitmap bitmap){

        File mypath = new File(dir,"intro_image.jpeg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DebugLog.log("image saved to >>>" +mypath.getAbsolutePath());
    }

    /** 스플래쉬이미지 가져온후 버전 체크 하고 다음 화면으로 자동 이동   */
    private void fetchSplashImage() {
        // The request is signed with timeKey, the current epoch millis as text, and hashKey, the
        // result of signText over timeKey followed by the API secret. For example, a timeKey of
        // 1000 signs the string "1000" plus the secret.
        try {
            String timeKey = String.valueOf(new Date().getTime());

            String hashKey = ViewModelHub.getInstance().signText(timeKey + ApiConfig.INSTANCE.getSecret());
            Call<JsonObject> call = ApiConfig.INSTANCE.getApiService().fetchSplash(timeKey, hashKey);
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {

                    try {
                        // Only an HTTP 200 reply whose body code is also 200 is examined; anything
                        // else goes straight to checkVersion. An empty items list makes get(0)
                        // throw, and the catch below still continues to the version check.
                        if (response.code() == 200) {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            SplashResponse result = new SplashResponse(jsonObject);
                            if (result.code == 200) {
                                String prevSplashImg = AppCore.holder.getInstance().getPrefs().getString("SPLASH_IMG");
                                SplashResponse.Item item = result.items.get(0);
                                DebugLog.log(prevSplashImg);
                                DebugLog.log(item.imageUrl);
                                // A plain string comparison: any different URL, including the
                                // first one ever stored, replaces the image. The preference is
                                // updated before the download finishes, so later launches treat
                                // the new URL as already cached.
                                if (!prevSplashImg.equals(item.imageUrl)) { //이미지 업데이트된 경우
                                    DebugLog.log("change imgae");
                                    deleteIntroImage(); //기 저장된 이미지 삭제
                                    AppCore.holder.getInstance().getPrefs().putString("SPLASH_IMG", item.imageUrl); //이미지 플래그 값을 업데이트
                                    // NO_CACHE skips Picasso's memory cache so the fresh network
                                    // image is decoded. Assigning the target to the field keeps it
                                    // reachable until onBitmapLoaded runs.
                                    Picasso.get()
                                            .load(item.imageUrl)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .into(imageTarget = createImageTarget());
                                }
                                //비교해서 같거나 이미지가 없을경우 아무처리 하지 않음
                            }
                        }
                        // Every handled reply continues to the version check, so splash problems
                        // never block startup.
                        checkVersion(); //버전 체크후 화면 이동
                    } catch (Exception e) {
                        // Parsing or preference errors also continue to the version check, so the
                        // screen still moves on.
                        checkVersion(); //버전 체크후 화면 이동
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable e) {
                    DebugLog.log("failed.....", e.getMessage());
                    checkVersion(); //버전 체크후 화면 이동
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }//. fetchSplashImage


    private void navigateAfterDelay(long passedTime){
        // Handler() with no argument binds to the current thread's looper, which is why
        // finishAfterMinimumDelay posts this call through runOnUiThread. With 400 ms elapsed, the
        // delay is 1500 - 400 = 1100 ms.
        new Handler().postDelayed(IntroAct.this::proceedToNextScreen, 1500 - passedTime);
    }


    /**
     * Dialog texts come from the language stored under the "LOCALE" preference. Retry calls
     * fetchSplashImage again without re-checking connectivity; if that request fails, onFailure
     * still continues to checkVersion.
     */
    private void showNetworkErrorDialog() {
        String appLanguage = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String dialog_label_title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_title, appLanguage);
        String dialog_label = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.network_error_dialog_label, appLanguage);
        String btn_retry = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_retry, appLanguage);
        String btn_cancel = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_cancel, appLanguage);


        PromptDialog.Companion.show(this, dialog_label_title, dialog_label, btn_retry, btn_cancel, new PromptDialog.PromptListener() {
            @Override
            public void onConfirm(@NotNull String str) {
                //retry btn on click here
                fetchSplashImage();
            }

            @Override
            public void onCancel(@NotNull String str) {
                //cancel btn text on click here
                moveTaskToBack(true);
                finish();
                // After moving the task back and finishing, the process is killed, so nothing from
                // this app keeps running once the user declines to retry.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }


    /**
     * 로컬에 저장되어 있는 스플래쉬이미지 얻기
     */

    private void loadIntroImage() {
        // The directory and file name must match saveBitmap and deleteIntroImage, or the cached
        // image is never found. The intro_logo placeholder is shown while the file decodes.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        final File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(dir, "intro_image.jpeg");
        Picasso.get()
                .load(file)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.intro_logo)
                .into(binding.introImage);
    }

    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        // With no active network or no capabilities, the device is treated as offline.
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        if (capabilities == null) return false;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
        return false;    }

    /**
     * 스플래쉬 이미지 삭제
     */
    private void deleteIntroImage(){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        final File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(dir, "intro_image.jpeg");
        // delete() returns false when the file does not exist, as on the first image change, and
        // only a successful delete is logged.
        boolean deleted = file.delete();
        if(deleted){
            DebugLog.log("image on the disk deleted successfully!");
        }
    }


    /**
     * 윈도우 플래그 설정 또는 해제
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        // Sets or clears the given bits without touching the other flags. For example, on=false
        // with FLAG_TRANSLUCENT_STATUS clears only that bit; setAttributes is what applies the
        // change to the window.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
            winParams.flags |= bits;
        else
            winParams.flags &= ~bits;

        win.setAttributes(winParams);
    }

    /***
     * 상태바 영역 침범 및 네비게이션바 영역 침범을 처리
     */
    private void configureSystemBars() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the status bar while
        // keeping the inset values steady.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // layout this Activity full screen
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().setNavigationBarColor(Color.WHITE);
        // make navbar items black
        if (currentApiVersion >= Build.VERSION_CODES.O) {
            View view = findViewById(android.R.id.content);
            if (view != null) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    //진입에 대한 애니메이션 처리
    public static void start(Activity activity) {
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. The
        // caller receives request code 10000 when this screen finishes, and the fade transition
        // replaces the default animation.
        Intent subIntent = new Intent(activity, IntroAct.class);
        subIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(subIntent , 10000 );
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //최초 실행 완료 전이면 권한 안내 후 종료, 아니면 즉시 종료
    private  void proceedToNextScreen() {
        String firstAppActivation = AppCore.holder.getInstance().getPrefs().getString("FIRST_APP_ACTIVATION");
        // Any value other than exactly "TRUE", including an empty string, shows the permission
        // dialog. finish() then runs only from that dialog's callback.
        if(!firstAppActivation.equals("TRUE")){

            PermissionDialog.Companion.show(this, () -> {
                IntroAct.this.finish();
            });

        }else{
            IntroAct.this.finish();
        }
    }


    /**
     * Uses the same timeKey and hashKey signing as fetchSplashImage and also sends the app key.
     * Each return below stops the flow so that no timed finish races with an open update dialog.
     */
    private void checkVersion(){
        try {
            DebugLog.log("versionCheck()");
            String timeKey = String.valueOf(new Date().getTime());
            String hashKey = ViewModelHub.getInstance().signText(timeKey + ApiConfig.INSTANCE.getSecret());
            Call<JsonObject> call = ApiConfig.INSTANCE.getApiService().fetchVersion(timeKey, ApiConfig.INSTANCE.getAppKey(), hashKey);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if (response.code() == 200) {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).toString());
                            VersionResponse result = new VersionResponse(jsonObject);
                            if (result.code == 200) {
                                // A forced update needs forceUpdate "Y" and a newer server
                                // version. The confirm dialog's only button opens the store, so
                                // the user cannot continue into the app. A null forceUpdate throws
                                // here and the catch below finishes normally.
                                if (result.forceUpdate.equals("Y") && ViewModelHub.getInstance().isVersionNewer(result.versionName)){
                                    // 버전 업데이트 필요
                                    // show dialog and move google play
                                    String appLanguage = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
                                    String dialog_label_title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_update_title, appLanguage);
                                    String dialog_label = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.update_dialog_label, appLanguage);
                                    String btn_update = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_update, appLanguage);

                                    //call update dialog
                                    ConfirmDialog.Companion.show(IntroAct.this, dialog_label_title, dialog_label, btn_update, s -> openMarket(s));
                                    return;
                                }

                                // An optional update: "later" falls back to the normal timed
                                // finish, while "update" opens the store.
                                if(ViewModelHub.getInstance().isVersionNewer(result.versionName)){
                                    // 일반 업데이트 필요
                                    // 업데이트 할지 안할지 결정
                                    String appLanguage = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
                                    String dialog_label_title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_update_title, appLanguage);
                                    String dialog_label = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.update_dialog_label, appLanguage);
                                    String btn_update = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_update, appLanguage);
                                    String btn_later = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_later, appLanguage);
                                    PromptDialog.Companion.show(IntroAct.this, dialog_label_title, dialog_label, btn_update, btn_later, new PromptDialog.PromptListener() {
                                        @Override
                                        public void onConfirm(@NotNull String s) {
                                            openMarket(s);
                                        }

                                        @Override
                                        public void onCancel(@NotNull String s) {
                                            finishAfterMinimumDelay();
                                        }
                                    });

                                    return;
                                }

                                // No newer version exists, so the screen closes after the minimum
                                // display time.
                                finishAfterMinimumDelay();

                            }else{
                                finishAfterMinimumDelay();
                            }
                        } else {
                            finishAfterMinimumDelay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishAfterMinimumDelay();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable e) {
                    DebugLog.log("failed.....", e.getMessage());
                    finishAfterMinimumDelay();
                }

                // Builds the store URI from this app's package name, not from the string passed in
                // by the dialog, then finishes this screen.
                private void openMarket(String appUrl){
                    String appName = getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                    startActivity(i);
                    finish();

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    } //. versionCheck()

    /**
     * Keeps the intro visible for at least 1500 ms. For example, with 900 ms elapsed the finish is
     * posted 600 ms later; with 2000 ms elapsed it runs at once. At exactly 1500 ms it is posted
     * with a 0 ms delay. The else branch runs on whatever thread called this method.
     */
    private void finishAfterMinimumDelay(){
        long passedTime = System.currentTimeMillis()-startTime;
        if(passedTime <= 1500){
            runOnUiThread(() -> navigateAfterDelay(passedTime));
        }else{
            proceedToNextScreen();
        }
    }
}
