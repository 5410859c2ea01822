/*
 * Sets each activity's binding as its content view. It also points Hilt's component lookup and the
 * default view-model factory at the single graph held by BaseApplication, so activities and
 * fragments share the same objects.
 */
package com.elrero.oneui.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import base.BaseApplication
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch

/**
 * The activities' base: it sets the inflated binding as content, builds view models through the
 * app's graph and hands that graph to Hilt's runtime for the fragments it hosts.
 */
abstract class BaseActivity<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : AppCompatActivity(), GeneratedComponentManager<Any> {
    lateinit var binding: VB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is assigned after super.onCreate(), so reading it before this line has run
        // throws.
        binding = inflate(layoutInflater, null, false)
        setContentView(binding.root)
    }

    /**
     * The application must extend BaseApplication, or this cast throws ClassCastException.
     */
    override fun generatedComponent(): Any = (application as BaseApplication).component

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        (application as BaseApplication).component.injectedFactory

    /**
     * The coroutine is cancelled when the activity is destroyed, because lifecycleScope ends then.
     */
    fun runInScope(block: suspend () -> Unit) {
        lifecycleScope.launch { block() }
    }
}
