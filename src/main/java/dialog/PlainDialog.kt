/*
 * Builds but does not show a bare Dialog around one view; callers show and dismiss it.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/** A dialog that shows only the given view, with no title or frame, and stays up until dismissed. */
fun plainDialog(context: Context, content: View): Dialog {
    val dialog = Dialog(context)
    // Window features must be requested before setContentView, so this order is required.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(content)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCancelable(false)
    return dialog
}
