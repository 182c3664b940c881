/*
 * Inflates yn_dialog into a non-cancellable plainDialog and fills its four texts; each button
 * dismisses the dialog and then reports its own text, so the listener learns which button closed
 * it.
 */
package dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.binding.YnDialogBinding
import com.garnotra.ec.pluseoliveyoung.R

/**
 * A dialog with a title, a message, a confirm and a cancel button. It stays up until one of them
 * is pressed.
 */
class PromptDialog private constructor() {
    /**
     * Hears the button pressed, with its text, after the dialog is dismissed.
     */
    interface PromptListener {
        fun onConfirm(value: String)
        fun onCancel(value: String)
    }

    companion object {
        fun show(
            context: Context,
            title: String?,
            message: String?,
            confirm: String?,
            cancel: String?,
            listener: PromptListener
        ) {
            val binding: YnDialogBinding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.yn_dialog, null, false)
            val dialog = plainDialog(context, binding.root)

            binding.titleText.text = title
            binding.messageText.text = message
            binding.confirmButton.text = confirm
            binding.cancelButton.text = cancel
            // Dismissal comes first, so the listener runs with the dialog already gone.
            binding.confirmButton.setOnClickListener {
                dialog.dismiss()
                // A null confirm or cancel text is passed on as an empty string, so the listener
                // never receives null.
                listener.onConfirm(confirm ?: "")
            }
            binding.cancelButton.setOnClickListener {
                dialog.dismiss()
                listener.onCancel(cancel ?: "")
            }
            dialog.show()
        }
    }
}
