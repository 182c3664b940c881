/*
 * Hosts the settings screen. start saves the target URL in a static field and launches this
 * activity for result with request code 1000. initViews builds a localized toolbar and a
 * SettingViewModel from that URL, placing the toolbar view in frameBody and the presenter's
 * fragment in frameTop. onResume passes the current notification-permission state to the presenter
 * each time the screen returns. handleWebMessage answers web message code 1 by locating the
 * biometric switch inside frameTop and forwarding a checked event marked as coming from the web.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.databinding.DataBindingUtil;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.BaseAct;

import model.ToolbarItem;
import model.UserData;

import i2.ToolbarHelper;

import app.binding.FrameLayoutBindingBase;

import core.AppCore;

import util.AppLog;
import util.ViewModelHub;

public class SettingsAct extends BaseAct {

    private FrameLayoutBindingBase binding = null;
    /**
     * Static so start can set it before any instance exists; initViews reads it, and it keeps its
     * value until the next start call.
     */
    private static String targetUrl = "";
    public final int viewType = 1;
    private SettingViewModel presenter = null;

    public ToolbarHelper toolbarHelper = null;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch bioSwitch;

    private static void setTargetUrl(String url)
    {
        targetUrl = url;
    }

    public static void start(Activity activity, String url)
    {
        setTargetUrl(url);

        Intent intent = new Intent(activity, SettingsAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; the
        // caller receives the result under request code 1000.
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Called from the fragment's onMessage; turning it off only hides the progress container,
     * leaving the text and loading animation as they were.
     */
    public void showBanner(boolean on, String message)
    {
        if (on)
        {
            binding.pb.setVisibility(View.VISIBLE);
            binding.tvLoading.setText(message);
            ViewModelHub.getInstance().startLoading(binding.ivLoading);
        }
        else
        {
            binding.pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews(Bundle savedInstance)
    {
        binding = DataBindingUtil.setContentView(this, R.layout.settings_act);

        //tool bar
        String locale = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        // The title is resolved for the locale stored in the LOCALE preference.
        ToolbarItem toolbarItem = new ToolbarItem(OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.setting, locale));

        toolbarHelper = new ToolbarHelper(SettingsAct.this, toolbarItem, new ToolbarHelper.ToolbarCallback() {
            @Override
            public void onClose(ToolbarItem item) {
                SettingsAct.this.finish();
            }

            @Override
            public void onAction1(ToolbarItem item) {
            }

            @Override
            public void onAction2(ToolbarItem item) {
            }

            @Override
            public void onAction3(ToolbarItem item) {
            }

            @Override
            public void onAction4(ToolbarItem item) {
            }

        });

        replaceFragment(binding.frameBody.getId(), toolbarHelper.getView());

        // onResume and handleWebMessage both use presenter, so this must run before them.
        presenter = new SettingViewModel(SettingsAct.this, targetUrl, null);
        replaceFragment(binding.frameTop.getId(), presenter.initPresenter());

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume so that a change made in system settings while away is
        // reflected.
        boolean currentPushStatus = isNotificationEnabled();
        presenter.updatePushPermission(currentPushStatus);
    }

    @Override
    public void handleWebMessage(Message msg, WebView mWebView)
    {
        switch (msg.what) {

            case 1:
                //Bio
                if(bioSwitch == null) findBioSwitch();

                // bioSwitch may still be null here if frameTop has no matching view yet.
                if(presenter != null){
                    AppLog.error("!!!!!!!!!!!!!![handleMessage]!!!!!!!!!!!!!!!");
                    bioSwitch.setPressed(true);

                    // fromWebMessage lets the presenter tell this programmatic check apart from a
                    // user tap; setPressed only changes the switch's visual state.
                    UserData data = new UserData(true);
                    data.fromWebMessage = true;
                    presenter.onCheckedChanged(bioSwitch, true, data);
                }
                break;
        }
    }

    /**
     * Looks only at frameTop's direct children and takes the first setting_switch_bio view that is
     * a Switch; bioSwitch stays null if none is found.
     */
    void findBioSwitch(){
        int cnt = binding.frameTop.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = binding.frameTop.getChildAt(i).findViewById(R.id.setting_switch_bio);
            if (view instanceof Switch) {
                bioSwitch = (Switch)view;
                break;
            }
        }
    }
}
