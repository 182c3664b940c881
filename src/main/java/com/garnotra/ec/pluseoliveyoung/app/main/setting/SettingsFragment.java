/*
 * Renders the settings list bound to a BaseDataViewModel that newInstance supplies together with a
 * base URL. createView binds the view model and observes two live-data channels, 0 for page
 * settings and 1 for user toggle state. It also syncs the view-URL switch with preferences, hides
 * the biometric rows when the device cannot authenticate and shows or hides the dev rows per
 * DEV_MODE. Public helpers clear the cache directory, switch dev mode off, and open a preview-day
 * picker. The picker sends a reload URL through the settings holder and closes the activity.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.BaseAct;

import model.ItemState;
import model.SettingsViewModelData;
import model.UserData;

import app.ui.base.BaseDataViewModel;
import app.ui.base.BaseFragment;

import app.binding.SettingsBinding;

import core.AppCore;

import q2.PrefsEditor;

import util.AppLog;
import util.ViewModelHub;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class SettingsFragment extends BaseFragment
{
    public SettingsBinding binding;
    private BaseDataViewModel viewModel;
    private String baseUrl = "";
    private final int[] selectedIndex = {-1};
    /**
     * Day offsets 0 to 7 as strings, shown as dialog choices and parsed back to int on selection.
     */
    private final String[] previewDayOptions = {"0", "1", "2", "3", "4", "5", "6", "7"};

    private String[] labels = null;
    private String[] items = null;

    static SettingsFragment newInstance(BaseDataViewModel viewModel, String baseUrl)
    {
        // Built with the no-arg constructor, with the URL and view model set directly as fields.
        SettingsFragment f = new SettingsFragment();

        f.setBaseUrl(baseUrl);
        f.setViewModel(viewModel);

        return f;
    }

    private void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }
    private void setViewModel(BaseDataViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    @NotNull
    @Override
    public View createView(@NotNull LayoutInflater inflater, ViewGroup container)
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_frag, container, false);
        // Without a view model the bare layout is returned, with no observers, preference sync or
        // row visibility changes.
        if (viewModel == null) return binding.getRoot();

        binding.setViewModel(viewModel);
        binding.pushEditText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Observers are tied to this fragment's lifecycle, so updates stop when it is destroyed.
        viewModel.getItemLiveData(0).observe(this, item -> { handleGeneralEvent(item); });
        viewModel.getItemLiveData(1).observe(this, item -> { handleToggleEvent(item); });

        PrefsEditor prefs = AppCore.holder.getInstance().getPrefs();
        String push = prefs.getString("VIEW_URL");

        binding.devmodeSwitch.setChecked(push.equals("TRUE"));
        // Writes the flag back, so any stored value other than "TRUE" becomes "FALSE".
        saveViewUrlFlag(push.equals("TRUE"));

        //fingerprint
        if(!((BaseAct)requireActivity()).canAuthenticate()){
            binding.rowThirteen.setVisibility(View.GONE);
            binding.rowTwelve.setVisibility(View.GONE);
            binding.labelFive.setVisibility(View.GONE);
        }

        // dev mode
        prefs = AppCore.holder.getInstance().getPrefs();
        String flag = prefs.getString("DEV_MODE");
        if(flag.equals("TRUE")) {
            binding.rowTen.setVisibility(View.VISIBLE);
            binding.rowEleven.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the rows' space in the layout.
            binding.rowTen.setVisibility(View.INVISIBLE);
            binding.rowEleven.setVisibility(View.INVISIBLE);
        }

        return binding.getRoot();
    }

    private void handleGeneralEvent(ItemState item)
    {
        // ItemState values of other types on channel 0 are ignored.
        if(item instanceof SettingsViewModelData)
        {
            binding.setSettings((SettingsViewModelData) item);
        }
    }

    private void handleToggleEvent(ItemState item)
    {
        if (item instanceof UserData) {
            binding.setUser((UserData)item);
            UserData user = (UserData)item;

            AppLog.debug("[1]: " + user.status);
            AppLog.debug("[2]: " + user.hidden);

            // The user's hidden flag controls the divider.
            if(user.hidden)
                binding.divider.setVisibility(View.GONE);
            else
                binding.divider.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onMessage(boolean showing, @NotNull String text)
    {
        super.onMessage(showing, text);
        ((SettingsAct)requireActivity()).showBanner(showing, text);
    }
    public void onPageReset() {}

    /**
     * A null dir defaults to the app cache directory; files are deleted and subdirectories
     * recursed into, but the directories themselves remain, and any exception stops the loop at
     * that level.
     */
    public void clearCacheDir(Context context, File dir) {

        if(dir == null){
            dir = context.getCacheDir();
        }

        if(dir == null){
            return;
        }

        File[] children = dir.listFiles();

        try{
            for(File child: children){
                if(child.isDirectory()){
                    clearCacheDir(context, child);
                }
                else{
                    child.delete();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    public void disableDevMode() {

        // Persisted so later createView calls also keep the dev rows hidden.
        AppCore.holder.getInstance().getPrefs().putString("DEV_MODE", "FALSE");

        binding.rowTen.setVisibility(View.INVISIBLE);
        binding.rowEleven.setVisibility(View.INVISIBLE);
    }

    public void showPreviewDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // 다이얼로그 타이틀
        builder.setTitle("Preview");

        // Item 0 starts checked, and choosing any item applies it at once, with no confirm button.
        builder.setSingleChoiceItems(previewDayOptions, 0, (dialog, which) -> {
            onPreviewDateSelected(dialog, which);
        });

        builder.setNegativeButton("취소", (dialog, which) -> {
            onDialogCancel(dialog, which);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onPreviewDateSelected(DialogInterface dialog, int which) {
        // which indexes previewDayOptions, e.g. which 3 gives "3" and getPreviewDate(3).
        String previewDate = ViewModelHub.getInstance().getPreviewDate(Integer.parseInt(previewDayOptions[which]));

        // baseUrl 에 이미 previewDate 가 들어있을 경우 기존 previewDate 삭제
        if(baseUrl.contains("previewDate")) {
            int _index = baseUrl.indexOf("previewDate");
            baseUrl = baseUrl.substring(0, _index-1);
        }

        // Example: "p?a=1" becomes "p?a=1&previewDate=…", while "p" becomes "p?previewDate=…".
        String returnUrl = "";
        if(baseUrl.contains("?")) {
            returnUrl = baseUrl + "&previewDate=" + previewDate;
        }
        else {
            returnUrl = baseUrl + "?previewDate=" + previewDate;
        }

        // The "REFLASH_DATA|" prefix separates the command from the URL; closing the activity then
        // returns to the screen that started settings.
        OliveYoungGlobalApplication.Companion.getInstance().getSettingsHolder().sendData("REFLASH_DATA|" + returnUrl);

        dialog.dismiss();
        requireActivity().finish();
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Stored as the strings "TRUE" or "FALSE", matching the comparison in createView.
     */
    public void saveViewUrlFlag(boolean checked){
        if(checked){
            AppCore.holder.getInstance().getPrefs().putString("VIEW_URL", "TRUE");
        }else{
            AppCore.holder.getInstance().getPrefs().putString("VIEW_URL", "FALSE");
        }
    }

}
