/*
 * Fixed at construction: the version is read once through ViewModelHub, empty if the package
 * lookup fails, and the user is kept as given.
 */
package model;

import android.content.Context;

import util.ViewModelHub;

/** The settings screen's values: the installed app version and the user's state, if any. */
public class SettingsViewModelData extends ItemState {
    public final String appVersion;
    public final UserData user;

    public SettingsViewModelData(Context context, UserData user) {
        this.appVersion = ViewModelHub.getInstance().getAppVersion(context);
        this.user = user;
    }
}
