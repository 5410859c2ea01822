/*
 * Gives every fragment its view binding and a fixed order of set-up hooks once the view exists. It
 * also supplies a view-model factory that injection must fill in, plus helpers for lifecycle-bound
 * coroutines and for navigation that pops the back stack.
 */
package common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import dependencies.InjectedFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The fragments' base: the binding comes from [bindingInflater], then initViews(),
 * initListeners() and onDataReady() run once the view exists.
 */
abstract class BaseBindingFragment<VB : ViewBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding
) : Fragment() {
    /**
     * This is set from outside by injection; asking for a view model before then throws, because
     * the lateinit is unset.
     */
    lateinit var factory: InjectedFactory

    protected lateinit var binding: VB
        private set

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast is unchecked, so an inflater for another binding type fails only where a
        // subclass first uses binding.
        binding = bindingInflater(inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        onDataReady()
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = factory

    open fun initViews() {}

    open fun initListeners() {}

    open fun onDataReady() {}

    /** Runs [block] while the view is started, cancelling it when the view stops. */
    fun launchOnLifecycle(block: suspend CoroutineScope.() -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each return to STARTED starts block afresh, so collectors inside it resubscribe;
            // everything ends when the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
        }
    }

    /** Navigates by [actionId], first popping [popUpTo] and what stands above it. */
    fun navigateTo(actionId: Int, popUpTo: Int) {
        // The pop is inclusive: with stack A, B and popUpTo = A, both are removed before the
        // action's target is pushed.
        findNavController().navigate(
            actionId, null, NavOptions.Builder().setPopUpTo(popUpTo, true).build()
        )
    }
}
