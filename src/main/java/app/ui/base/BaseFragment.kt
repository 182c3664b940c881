/*
 * Base fragment that turns on options-menu handling, leaves view building to subclasses through
 * createView, and owns a ViewLifecycleHelper that subclasses reach through getLifecycleHelper.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lifecycle.ViewLifecycleHelper

abstract class BaseFragment : Fragment() {
    private val lifecycleHelper = ViewLifecycleHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = createView(inflater, container)

    override fun onDestroy() {
        super.onDestroy()
        // The helper is released only when the fragment itself is destroyed, not in onDestroyView,
        // so it spans every view the fragment creates.
        lifecycleHelper.release()
    }

    open fun onMessage(flag: Boolean, msg: String) {}

    fun getLifecycleHelper(): ViewLifecycleHelper = lifecycleHelper

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View
}
