/*
 * Binds the settings screen's body to three variables: settings, user and a view model. Each is
 * stored in a field of SettingsBinding and marked by its own dirty bit. Setters record the value,
 * set the bit and request a rebind; executeBindings then updates only what the pending bits cover:
 * the version text for settings, and the biometric switch and its overlay for the user. Clicks and
 * switch changes all pass through this binding to whatever view model is set at that moment. A
 * full rebind also attaches the listeners.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.callback.ClickHandlerHolder;

import app.ui.base.BaseDataViewModel;
import model.SettingsViewModelData;
import model.UserData;

/**
 * Binds the settings body: the app version from the settings, the biometric switch from the user,
 * and every click and switch change to the view model.
 */
public class SettingsFragBinding extends SettingsBinding implements ClickHandlerHolder.ClickHandler, CompoundButton.OnCheckedChangeListener {
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView mRootLayout;
    /**
     * Found by its layout tag, not an id, which is why it is absent from the id map.
     */
    @NonNull
    private final TextView mboundView1;
    /**
     * Kept here rather than in the superclass; it and the three devmode views below only receive
     * the click listener.
     */
    @NonNull
    private final View settingSwitchBioDummy;
    @NonNull
    private final View devmodeExit;
    @NonNull
    private final View devmodeLayout2;
    @NonNull
    private final View devmodeLayout3;
    private final View.OnClickListener mClickListener1;
    // 1: settings changed, 2: user changed, 4: view model changed, 8: full rebind
    private long mDirtyFlags;

    public SettingsFragBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 slots: 0 is the root and 1 the version text, both by tag; 2-34 come from the id map
        // below. Those indices must match the casts in the constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 35, null, sViewsWithIds));
    }

    private SettingsFragBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2-30 go to the superclass in this order, and 31-34 stay here. Every cast must
        // match its view's type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[3], (Button) bindings[4], (RelativeLayout) bindings[5], (RelativeLayout) bindings[6], (RelativeLayout) bindings[7], (ImageView) bindings[8], (ImageView) bindings[9], (ImageView) bindings[10], (Switch) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (TextView) bindings[14], (Button) bindings[15], (TextView) bindings[16], (RelativeLayout) bindings[17], (RelativeLayout) bindings[18], (RelativeLayout) bindings[19], (RelativeLayout) bindings[20], (RelativeLayout) bindings[21], (RelativeLayout) bindings[22], (RelativeLayout) bindings[23], (RelativeLayout) bindings[24], (RelativeLayout) bindings[25], (RelativeLayout) bindings[26], (TextView) bindings[27], (ImageView) bindings[28], (Switch) bindings[29], (View) bindings[30]);
        // invalidateAll overwrites this with 8, so the first pass is a full rebind.
        this.mDirtyFlags = -1;
        this.mRootLayout = (ScrollView) bindings[0];
        // Clearing the layout tags that mapBindings used leaves the views untagged; setRootTag
        // then marks the root with this binding for DataBindingUtil.getBinding.
        this.mRootLayout.setTag((Object) null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag((Object) null);
        this.settingSwitchBioDummy = (View) bindings[31];
        this.devmodeExit = (View) bindings[32];
        this.devmodeLayout2 = (View) bindings[33];
        this.devmodeLayout3 = (View) bindings[34];
        setRootTag(root);
        // One listener serves every clickable view: the view model tells them apart by id.
        this.mClickListener1 = new ClickHandlerHolder(this, 1);
        invalidateAll();
    }

    @Override
    public void setSettings(@Nullable SettingsViewModelData settings) {
        this.mSettings = settings;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Observers of this binding hear of the change under the same id that setVariable routes
        // here, 5.
        this.notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setUser(@Nullable UserData user) {
        this.mUser = user;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable BaseDataViewModel viewModel) {
        // The view model's bit is set but never tested in executeBindings: nothing on screen
        // depends on it, as listeners read it when called.
        this.mState = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with 8, which the masks 9 and 10 both include, so one full pass
            // refreshes the text, the switch and the listeners.
            this.mDirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The ids are those of DataBinderMapperImpl's BR table.
        if (variableId == 5) {
            setSettings((SettingsViewModelData) variable);
        } else if (variableId == 6) {
            setUser((UserData) variable);
        } else if (variableId == 7) {
            setViewModel((BaseDataViewModel) variable);
        } else {
            // Any other id is left unhandled and reported as such.
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The id is always 1 here, since mClickListener1 is the only holder created, so it is not
     * checked.
     */
    @Override
    public final void handleClick(int id, View view) {
        // The view model is read at click time; with none set the click is dropped.
        BaseDataViewModel viewModel = this.mState;
        if (viewModel != null) {
            viewModel.onClick(view);
        }
    }

    /**
     * In the shown code only the biometric switch and the devmode switch are given this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The biometric switch reports with the user, the URL-bar switch with the settings.
        BaseDataViewModel viewModel = this.mState;
        if (viewModel != null) {
            viewModel.onCheckedChanged(button, isChecked, button == this.settingSwitchBio ? this.mUser : this.mSettings);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Read and cleared in one locked step; a setter called during the pass sets new bits
            // and schedules another pass.
            this.mDirtyFlags = 0L;
        }

        // The variables are read once into locals, so the whole pass works from the same pair even
        // if a setter runs meanwhile.
        SettingsViewModelData settings = this.mSettings;
        UserData user = this.mUser;
        // Defaults for a null variable: null settings clear the version text, and a null user
        // unchecks the switch and shows the overlay.
        String appVersion = null;
        boolean bioUse = false;
        // 9 is settings bit 1 plus full-rebind bit 8; 10 is user bit 2 plus 8.
        if ((dirtyFlags & 9L) != 0L && settings != null) {
            appVersion = settings.appVersion;
        }
        // Example: after only setUser, the flags are 2. Since 2 & 9 is 0, the version text is left
        // alone; since 2 & 10 is 2, the switch is updated.
        if ((dirtyFlags & 10L) != 0L && user != null) {
            bioUse = user.isBioUse;
        }

        if ((dirtyFlags & 9L) != 0L) {
            // The text adapter skips setText when the new text equals the one already shown.
            TextViewBindingAdapter.setText(this.mboundView1, appVersion);
        }
        if ((dirtyFlags & 10L) != 0L) {
            // Set with the listener off, so the view model hears only what the user switches (a
            // switch SettingsAct marked pressed would otherwise send the same choice again).
            this.settingSwitchBio.setOnCheckedChangeListener(null);
            CompoundButtonBindingAdapter.setChecked(this.settingSwitchBio, bioUse);
            // Reattached each time, so this binding again hears the user's own toggles.
            this.settingSwitchBio.setOnCheckedChangeListener(this);
            // While the switch is off the dummy lies over it: a tap asks for a biometric first.
            this.settingSwitchBioDummy.setVisibility(bioUse ? View.GONE : View.VISIBLE);
        }

        // Listeners read the view model when called, so they are attached only on a full rebind.
        if ((dirtyFlags & 8L) != 0L) {
            // Example: with bioUse true the overlay is gone, so this registration stays in place
            // but no tap reaches it until the switch is off again.
            this.settingSwitchBioDummy.setOnClickListener(this.mClickListener1);
            this.devmodeExit.setOnClickListener(this.mClickListener1);
            this.devmodeLayout2.setOnClickListener(this.mClickListener1);
            this.devmodeLayout3.setOnClickListener(this.mClickListener1);
            this.settingLayout5.setOnClickListener(this.mClickListener1);
            this.settingClear.setOnClickListener(this.mClickListener1);
            this.pushEditText.setOnClickListener(this.mClickListener1);
            // The devmode switch keeps its listener across partial passes, because only a full
            // rebind sets it and nothing here removes it.
            this.devmodeSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    static {
        // Keys are view ids and values are array slots. Slots 0 and 1 come from layout tags, so
        // the map starts at 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 2);
        sViewsWithIds.put(R.id.profile_image, 3);
        sViewsWithIds.put(R.id.logout_button, 4);
        sViewsWithIds.put(R.id.row_one, 5);
        sViewsWithIds.put(R.id.setting_clear, 6);
        sViewsWithIds.put(R.id.setting_layout_5, 7);
        sViewsWithIds.put(R.id.arrow_one, 8);
        sViewsWithIds.put(R.id.arrow_two, 9);
        sViewsWithIds.put(R.id.arrow_three, 10);
        sViewsWithIds.put(R.id.devmode_switch, 11);
        sViewsWithIds.put(R.id.label_one, 12);
        sViewsWithIds.put(R.id.label_two, 13);
        sViewsWithIds.put(R.id.push_edit_text, 14);
        sViewsWithIds.put(R.id.withdraw_button, 15);
        sViewsWithIds.put(R.id.label_four, 16);
        sViewsWithIds.put(R.id.row_four, 17);
        sViewsWithIds.put(R.id.row_five, 18);
        sViewsWithIds.put(R.id.row_six, 19);
        sViewsWithIds.put(R.id.row_seven, 20);
        sViewsWithIds.put(R.id.row_eight, 21);
        sViewsWithIds.put(R.id.row_nine, 22);
        sViewsWithIds.put(R.id.row_ten, 23);
        sViewsWithIds.put(R.id.row_eleven, 24);
        sViewsWithIds.put(R.id.row_twelve, 25);
        sViewsWithIds.put(R.id.row_thirteen, 26);
        sViewsWithIds.put(R.id.label_five, 27);
        sViewsWithIds.put(R.id.badge_icon, 28);
        sViewsWithIds.put(R.id.setting_switch_bio, 29);
        sViewsWithIds.put(R.id.divider, 30);
        sViewsWithIds.put(R.id.setting_switch_bio_dummy, 31);
        sViewsWithIds.put(R.id.devmode_exit, 32);
        sViewsWithIds.put(R.id.devmode_layout2, 33);
        sViewsWithIds.put(R.id.devmode_layout3, 34);
    }
}
