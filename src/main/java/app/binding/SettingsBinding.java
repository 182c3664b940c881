/*
 * Abstract binding for a settings screen: it holds the screen's rows, labels, arrows, switches,
 * buttons, divider and profile image as fields, plus slots for settings data, user data and a view
 * model. Subclasses find the views, pass them to the constructor once, and implement the three
 * abstract setters.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.ui.base.BaseDataViewModel;
import model.SettingsViewModelData;
import model.UserData;

public abstract class SettingsBinding extends ViewDataBinding {
    /**
     * These three stay null until a subclass's setter stores a value; they are protected so
     * subclass code can read and assign them.
     */
    protected SettingsViewModelData mSettings;
    protected UserData mUser;
    protected BaseDataViewModel mState;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final Button logoutButton;
    @NonNull
    public final RelativeLayout rowOne;
    @NonNull
    public final RelativeLayout settingClear;
    @NonNull
    public final RelativeLayout settingLayout5;
    @NonNull
    public final ImageView arrowOne;
    @NonNull
    public final ImageView arrowTwo;
    @NonNull
    public final ImageView arrowThree;
    /**
     * One of two Switch fields; its position against settingSwitchBio in the constructor arguments
     * must be kept.
     */
    @NonNull
    public final Switch devmodeSwitch;
    @NonNull
    public final TextView labelOne;
    @NonNull
    public final TextView labelTwo;
    @NonNull
    public final TextView pushEditText;
    @NonNull
    public final Button withdrawButton;
    @NonNull
    public final TextView labelFour;
    @NonNull
    public final RelativeLayout rowFour;
    @NonNull
    public final RelativeLayout rowFive;
    @NonNull
    public final RelativeLayout rowSix;
    @NonNull
    public final RelativeLayout rowSeven;
    @NonNull
    public final RelativeLayout rowEight;
    @NonNull
    public final RelativeLayout rowNine;
    @NonNull
    public final RelativeLayout rowTen;
    @NonNull
    public final RelativeLayout rowEleven;
    @NonNull
    public final RelativeLayout rowTwelve;
    @NonNull
    public final RelativeLayout rowThirteen;
    @NonNull
    public final TextView labelFive;
    @NonNull
    public final ImageView badgeIcon;
    @NonNull
    public final Switch settingSwitchBio;
    @NonNull
    public final View divider;

    /**
     * Arguments are positional and many share a type, for example the RelativeLayout rows from
     * rowFour to rowThirteen, so two swapped arguments still compile but store the wrong view in
     * each field. localFieldCount goes to ViewDataBinding as the number of observable fields the
     * subclass tracks.
     */
    protected SettingsBinding(Object bindingComponent, View root, int localFieldCount, ImageView backButton, ImageView profileImage, Button logoutButton, RelativeLayout rowOne, RelativeLayout settingClear, RelativeLayout settingLayout5, ImageView arrowOne, ImageView arrowTwo, ImageView arrowThree, Switch devmodeSwitch, TextView labelOne, TextView labelTwo, TextView pushEditText, Button withdrawButton, TextView labelFour, RelativeLayout rowFour, RelativeLayout rowFive, RelativeLayout rowSix, RelativeLayout rowSeven, RelativeLayout rowEight, RelativeLayout rowNine, RelativeLayout rowTen, RelativeLayout rowEleven, RelativeLayout rowTwelve, RelativeLayout rowThirteen, TextView labelFive, ImageView badgeIcon, Switch settingSwitchBio, View divider) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.profileImage = profileImage;
        this.logoutButton = logoutButton;
        this.rowOne = rowOne;
        this.settingClear = settingClear;
        this.settingLayout5 = settingLayout5;
        this.arrowOne = arrowOne;
        this.arrowTwo = arrowTwo;
        this.arrowThree = arrowThree;
        this.devmodeSwitch = devmodeSwitch;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.pushEditText = pushEditText;
        this.withdrawButton = withdrawButton;
        this.labelFour = labelFour;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.rowEight = rowEight;
        this.rowNine = rowNine;
        this.rowTen = rowTen;
        this.rowEleven = rowEleven;
        this.rowTwelve = rowTwelve;
        this.rowThirteen = rowThirteen;
        this.labelFive = labelFive;
        this.badgeIcon = badgeIcon;
        this.settingSwitchBio = settingSwitchBio;
        this.divider = divider;
    }

    /**
     * Declared without a body; the concrete binding decides how the view model is stored and when
     * the views refresh.
     */
    public abstract void setViewModel(BaseDataViewModel viewModel);

    public abstract void setUser(UserData user);

    public abstract void setSettings(SettingsViewModelData settings);
}
