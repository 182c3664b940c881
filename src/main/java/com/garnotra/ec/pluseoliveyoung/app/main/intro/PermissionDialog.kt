/*
 * Shows the permission notice in a plainDialog that cannot be cancelled, so only its confirm
 * button closes it; that button stores the first-start flag, dismisses the dialog and calls back,
 * in that order.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.intro

import android.app.Activity
import androidx.databinding.DataBindingUtil
import app.binding.PermissionBinding
import com.garnotra.ec.pluseoliveyoung.R
import core.AppCore
import dialog.plainDialog

/**
 * The first-start notice of the permissions the app may ask for. Confirming it records the first
 * start as done, so IntroAct does not show it again.
 */
class PermissionDialog private constructor() {
    /**
     * Told once the notice is confirmed and dismissed.
     */
    fun interface Callback {
        fun onConfirm()
    }

    companion object {
        fun show(activity: Activity, callback: Callback) {
            val binding: PermissionBinding =
                DataBindingUtil.inflate(activity.layoutInflater, R.layout.splash_permission_dlg, null, false)
            val dialog = plainDialog(activity, binding.root)

            binding.confirmButton.setOnClickListener {
                // IntroAct skips the notice only for "TRUE".
                AppCore.holder.instance.prefs.putString("FIRST_APP_ACTIVATION", "TRUE")
                dialog.dismiss()
                // The callback runs after the flag is written and the dialog is dismissed, so it
                // can move on at once.
                callback.onConfirm()
            }
            dialog.show()
        }
    }
}
