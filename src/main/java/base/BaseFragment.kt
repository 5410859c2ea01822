/*
 * Extends BaseBindingFragment with a fourth set-up hook and a few short-hands. These cover
 * coroutines tied to the view's lifecycle, navigation by destination id, and making a toolbar the
 * activity's action bar.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import common.BaseBindingFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The dashboard's and the exceptions screen's base, on top of BaseBindingFragment: it adds
 * initObservers(), destination navigation and the toolbar.
 */
abstract class BaseFragment<VB : ViewBinding>(
    bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding
) : BaseBindingFragment<VB>(bindingInflater) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the parent's three hooks, so observers see views and listeners already
        // set up.
        initObservers()
    }

    open fun initObservers() {}

    fun launchInLifecycle(block: suspend CoroutineScope.() -> Unit) = launchOnLifecycle(block)

    fun navigate(destinationId: Int) {
        findNavController().navigate(destinationId)
    }

    /**
     * The host activity must be an AppCompatActivity, or the cast throws.
     */
    fun Toolbar.setupToolbar() {
        (requireActivity() as AppCompatActivity).setSupportActionBar(this)
    }
}
