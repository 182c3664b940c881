/*
 * Inflates ok_dialog into a non-cancellable plainDialog, fills its title, message and button text,
 * and on a press dismisses it before telling the optional listener.
 */
package dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.binding.OkDialogBinding
import com.garnotra.ec.pluseoliveyoung.R

/**
 * A dialog with a title, a message and one button. It stays up until the button is pressed.
 */
class ConfirmDialog private constructor() {
    /**
     * Hears the button, with its text, after the dialog is dismissed.
     */
    fun interface Listener {
        fun onClick(value: String)
    }

    companion object {
        fun show(context: Context, title: String?, message: String?, button: String?, listener: Listener?) {
            val binding: OkDialogBinding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.ok_dialog, null, false)
            val dialog = plainDialog(context, binding.root)

            // A null title or message leaves that text empty.
            binding.titleText.text = title
            binding.messageText.text = message
            binding.confirmButton.text = button
            binding.confirmButton.setOnClickListener {
                dialog.dismiss()
                // A null button text is reported as an empty string; with no listener the press
                // only dismisses.
                listener?.onClick(button ?: "")
            }
            dialog.show()
        }
    }
}
