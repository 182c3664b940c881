/*
 * Base view model that holds a Context and a lateinit fragment, which must be assigned before it
 * is read; the click and check handlers only log by default until subclasses override them.
 */
package app.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModel
import model.ItemState
import util.DebugLog

abstract class BaseViewModel(
    @SuppressLint("StaticFieldLeak")
    private val context: Context
) : ViewModel() {
    lateinit var fragment: BaseFragment

    fun getContext(): Context = context

    open fun onClick(view: View) {
        DebugLog.log("DUER", "CLICKED")
    }
    open fun onCheckedChanged(view: View, isChecked: Boolean, itemState: ItemState?) {
        DebugLog.log("DUER", "CHECKED $isChecked")
    }
}
